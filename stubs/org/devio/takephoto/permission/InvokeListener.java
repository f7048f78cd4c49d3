// Stand-in for TakePhoto: implemented by the activity; asked before each pick whether the needed permissions are there.
package org.devio.takephoto.permission;

public interface InvokeListener {
    /**
     * Usually answers PermissionManager.checkPermission(activity, invokeParam) and keeps the
     * param when the answer is WAIT, to pass it to PermissionManager.handlePermissionsResult later.
     */
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}

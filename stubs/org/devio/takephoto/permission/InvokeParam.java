// Stand-in for TakePhoto: a pick waiting for permissions, with the permissions it needs and the action that starts it.
package org.devio.takephoto.permission;

public class InvokeParam {
    private final String[] permissions;
    private final Runnable action;

    public InvokeParam(String[] permissions, Runnable action) {
        this.permissions = permissions;
        this.action = action;
    }

    public String[] getPermissions() {
        return permissions;
    }

    /** Starts the pick (no further permission check). */
    public void proceed() {
        action.run();
    }
}

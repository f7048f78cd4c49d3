/*
 * The caller never casts: T is inferred from the assignment target.
 */
package com.xz.xsd.common.utils.tablayout;

import android.view.View;

/**
 * 查找View并转换为需要的类型
 */
public class ViewFindUtils {

    public static <T extends View> T find(View view, int id) {
        return view.findViewById(id);
    }
}

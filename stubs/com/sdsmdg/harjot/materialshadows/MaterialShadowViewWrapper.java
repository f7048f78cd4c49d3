// Stand-in for MaterialShadows' MaterialShadowViewWrapper: a plain RelativeLayout that holds its children (no computed shadow).
package com.sdsmdg.harjot.materialshadows;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MaterialShadowViewWrapper extends RelativeLayout {
    public MaterialShadowViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.xz.xsd.common.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.xz.xsd.R;

/**
 * A small modal dialog with an icon and a message, shown while a request runs. dismiss() may be
 * called more than once and when it is not showing (Dialog ignores those calls).
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message, int iconRes) {
        super(context);
        // Must come before setContentView; a window feature cannot be requested once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back press and outside taps do not close it, so the dismiss() after the reply is what
        // removes it.
        setCancelable(false);
        ((ImageView) findViewById(R.id.loading_icon)).setImageResource(iconRes);
        ((TextView) findViewById(R.id.loading_message)).setText(message);
    }
}

// Stand-in for PromptLibrary's PromptDialog: a bottom sheet with a title, the buttons, and the cancel button (the first one) apart at the bottom.
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog {
    private final Activity activity;
    private Dialog dialog;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the sheet. buttons[0] is the cancel button, drawn last and apart; tapping any button
     * dismisses the sheet and then calls its listener (if any).
     */
    public void showAlertSheet(String title, boolean cancelable, PromptButton... buttons) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final Dialog sheet = new Dialog(activity);
        dialog = sheet;
        float density = activity.getResources().getDisplayMetrics().density;
        int gap = (int) (8 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(gap, gap, gap, gap);

        LinearLayout group = new LinearLayout(activity);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setBackgroundColor(Color.WHITE);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = row(title, Color.GRAY, density);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            group.addView(titleView);
        }
        for (int i = 1; i < buttons.length; i++) {
            if (group.getChildCount() > 0) {
                View divider = new View(activity);
                divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
                group.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            group.addView(buttonView(sheet, buttons[i], density));
        }
        if (group.getChildCount() > 0) {
            root.addView(group);
        }
        if (buttons.length > 0) {
            TextView cancelView = buttonView(sheet, buttons[0], density);
            cancelView.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = gap;
            root.addView(cancelView, params);
        }

        sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sheet.setContentView(root);
        sheet.setCancelable(cancelable);
        sheet.setCanceledOnTouchOutside(cancelable);
        Window window = sheet.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        sheet.show();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView buttonView(final Dialog sheet, final PromptButton button, float density) {
        TextView view = row(button.getText(), button.getTextColor(), density);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.dismiss();
                if (button.getListener() != null) {
                    button.getListener().onClick(button);
                }
            }
        });
        return view;
    }

    private TextView row(String text, int color, float density) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (14 * density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}

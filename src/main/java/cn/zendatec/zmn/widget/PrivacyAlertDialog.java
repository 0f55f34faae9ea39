/*
 * Wraps a dialog that cannot be cancelled, built from a layout with a title, a message, a privacy
 * notice and two buttons, all hidden at first. builder() inflates the views and creates the dialog
 * that every other method uses, so it must run before any setter or show(). Each setter reveals
 * only the part it fills and returns this for chaining.
 */
package cn.zendatec.zmn.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zendatec.zmn.R;

/**
 * 隐私政策提示框
 */
public class PrivacyAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private TextView txtPrivacy;
    private Button btnPos;
    private Button btnNeg;

    public PrivacyAlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Every part starts GONE, so it appears only after its setter runs; setCancelable(false)
     * leaves the two buttons as the only way out.
     */
    public PrivacyAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.privacy_alert_dialog, null);
        txtTitle = view.findViewById(R.id.txt_title);
        txtMsg = view.findViewById(R.id.txt_msg);
        txtPrivacy = view.findViewById(R.id.txt_privacy);
        btnPos = view.findViewById(R.id.btn_pos);
        btnNeg = view.findViewById(R.id.btn_neg);
        txtTitle.setVisibility(View.GONE);
        txtMsg.setVisibility(View.GONE);
        txtPrivacy.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        btnNeg.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.mDialog);
        dialog.setContentView(view);
        // 必须选择同意或拒绝
        dialog.setCancelable(false);
        return this;
    }

    public PrivacyAlertDialog setTitle(String title) {
        txtTitle.setText(title);
        // Null or empty text hides the title instead of leaving a blank row, and setMsg follows
        // the same rule.
        txtTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public PrivacyAlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        txtMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        return this;
    }

    public PrivacyAlertDialog setPrivacy(boolean show) {
        // The text always comes from the string resource; the flag only decides whether it is
        // shown.
        txtPrivacy.setText(R.string.privacy_notice);
        txtPrivacy.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public PrivacyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btnPos, text, listener);
        return this;
    }

    public PrivacyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btnNeg, text, listener);
        return this;
    }

    public PrivacyAlertDialog setNegativeButtonTextColor(int color) {
        btnNeg.setTextColor(color);
        return this;
    }

    /**
     * An empty text keeps the label from the layout, but the button is shown either way. Each
     * click dismisses the dialog before calling the listener, so a null listener gives a button
     * that only closes it.
     */
    private void setButton(Button button, String text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public void show() {
        dialog.show();
    }
}

package cn.zendatec.zmn.widget;

import android.content.Context;
import android.view.View;

/**
 * 隐私政策提示框
 */
public class PrivacyAlertDialog {
    public PrivacyAlertDialog(Context context) {
    }

    public PrivacyAlertDialog builder() {
        return this;
    }

    public PrivacyAlertDialog setTitle(String title) {
        return this;
    }

    public PrivacyAlertDialog setMsg(String msg) {
        return this;
    }

    public PrivacyAlertDialog setPrivacy(boolean show) {
        return this;
    }

    public PrivacyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return this;
    }

    public PrivacyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return this;
    }

    public PrivacyAlertDialog setNegativeButtonTextColor(int color) {
        return this;
    }

    public void show() {
    }
}

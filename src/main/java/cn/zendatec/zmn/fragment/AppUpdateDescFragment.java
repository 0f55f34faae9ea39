package cn.zendatec.zmn.fragment;

import android.app.DialogFragment;

/**
 * App版本更新说明弹框
 */
public class AppUpdateDescFragment extends DialogFragment {
    public static AppUpdateDescFragment newInstance(String name, String desc) {
        return new AppUpdateDescFragment();
    }
}

package cn.zendatec.zmn.fragment;

import android.app.DialogFragment;

/**
 * 上传/下载进度弹框
 */
public class VideoWorkProgressFragment extends DialogFragment {
    public static VideoWorkProgressFragment newInstance(String title) {
        return new VideoWorkProgressFragment();
    }

    public void setCanCancel(boolean canCancel) {
    }

    public void setProgress(int progress) {
    }

    public void setTitle(String title) {
    }
}

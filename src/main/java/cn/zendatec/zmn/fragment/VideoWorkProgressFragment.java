/*
 * Shows a title-less dialog with a title and a 0 to 100 progress bar that callers can update at
 * any time. setTitle and setProgress store the value and push it to the view only while the view
 * exists. onCreateView applies the stored values, so updates sent before the dialog appears are
 * not lost. The title is also put in the arguments bundle, which onCreate falls back on when the
 * fragment is recreated without the field.
 */
package cn.zendatec.zmn.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendatec.zmn.R;
import cn.zendatec.zmn.widget.HorizontalProgressBarWithNumber;

/**
 * 上传/下载进度弹框
 */
public class VideoWorkProgressFragment extends DialogFragment {
    private static final String KEY_TITLE = "title";

    // 视图创建前设置的标题和进度先保存，视图创建时再显示
    private String title;
    private int progress;
    private TextView txtTitle;
    private HorizontalProgressBarWithNumber progressBar;

    public static VideoWorkProgressFragment newInstance(String title) {
        VideoWorkProgressFragment fragment = new VideoWorkProgressFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        // The field is set directly as well. onCreate reads the bundle only when this is null, so
        // a setTitle call made before showing wins. setTitle never updates the bundle, so a
        // recreated fragment shows the original title again.
        fragment.title = title;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (title == null && getArguments() != null) {
            title = getArguments().getString(KEY_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_work_progress_fragment, container, false);
        txtTitle = view.findViewById(R.id.txt_title);
        progressBar = view.findViewById(R.id.progress_bar);
        // The maximum is fixed at 100, so setProgress expects a percentage.
        progressBar.setMax(100);
        txtTitle.setText(title);
        progressBar.setProgress(progress);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references means later setters only store their values until a new
        // view exists.
        txtTitle = null;
        progressBar = null;
    }

    public void setCanCancel(boolean canCancel) {
        setCancelable(canCancel);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }
}

/*
 * Shows a title-less dialog with an update's name and description, read from the arguments bundle
 * that newInstance fills, and closes it when the close button is tapped. Because the text lives in
 * the arguments rather than in fields, a dialog the system recreates keeps the same content.
 */
package cn.zendatec.zmn.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendatec.zmn.R;

/**
 * App版本更新说明弹框
 */
public class AppUpdateDescFragment extends DialogFragment {
    private static final String KEY_NAME = "name";
    private static final String KEY_DESC = "desc";

    /**
     * Use this factory rather than the constructor. onCreateView reads both keys through
     * getArguments and throws a NullPointerException if no arguments were set.
     */
    public static AppUpdateDescFragment newInstance(String name, String desc) {
        AppUpdateDescFragment fragment = new AppUpdateDescFragment();
        Bundle args = new Bundle();
        args.putString(KEY_NAME, name);
        args.putString(KEY_DESC, desc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_update_desc_fragment, container, false);
        ((TextView) view.findViewById(R.id.txt_name)).setText(getArguments().getString(KEY_NAME));
        ((TextView) view.findViewById(R.id.txt_desc)).setText(getArguments().getString(KEY_DESC));
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        return view;
    }
}

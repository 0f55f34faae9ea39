package cn.zendatec.zmn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 带百分比数字的水平进度条
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package cn.zendatec.zmn.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形拍摄按钮
 */
public class ComposeRecordBtn extends View {
    public ComposeRecordBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Image view that always measures as a square whose side follows the width constraints it is
 * given.
 */
package cn.zendatec.zmn.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    /**
     * The short constructors chain to the three-argument one with a null attribute set and a zero
     * default style.
     */
    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing the width spec twice ignores the parent's height constraint; for example, an exact
     * 300px width yields a 300x300 view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * 宽高设置为一致
         */
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

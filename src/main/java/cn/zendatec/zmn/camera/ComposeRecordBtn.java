/*
 * Draws a round capture button sized to half the smaller side of the view. It has an outer ring
 * and a filled inner circle whose color and size follow the enabled and pressed states. The button
 * is redrawn whenever those states change.
 */
package cn.zendatec.zmn.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形拍摄按钮：白色外圈加实心圆，按下时实心圆变小变灰，不可用时整体变暗
 */
public class ComposeRecordBtn extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ComposeRecordBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // Ring width is 12% of the radius. On a 100-pixel square view the radius is 50 and the
        // ring is 6. The stroke is centred at radius 47, so it spans 44 to 50 and its outer edge
        // touches the bounds.
        float ring = radius * 0.12f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ring);
        mPaint.setColor(isEnabled() ? Color.WHITE : Color.GRAY);
        canvas.drawCircle(cx, cy, radius - ring / 2, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        if (!isEnabled()) {
            mPaint.setColor(Color.DKGRAY);
        } else if (isPressed()) {
            mPaint.setColor(Color.LTGRAY);
        } else {
            mPaint.setColor(Color.WHITE);
        }
        // The inner circle is 75% of the radius at rest and 60% while pressed, for example 37.5
        // and 30 when the radius is 50.
        canvas.drawCircle(cx, cy, isPressed() ? radius * 0.6f : radius * 0.75f, mPaint);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // 按下与可用状态变化时重绘
        invalidate();
    }
}

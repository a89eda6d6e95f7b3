/*
 * Stand-in for the MorphingButton library's progress button (not served by any registry): morphs
 * into a thin bar with a moving progress stripe, and ignores touches while blocked.
 */
package com.dd.morphingbutton.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dd.morphingbutton.MorphingButton;

public class IndeterminateProgressButton extends MorphingButton {

    private final Paint progressPaint = new Paint();
    private boolean inProgress;

    public IndeterminateProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void blockTouch() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void unblockTouch() {
        setOnTouchListener(null);
    }

    public void morphToProgress(int color, int cornerRadius, int width, int height, int duration, int progressColor) {
        inProgress = true;
        progressPaint.setColor(progressColor);
        setText("");
        setShape(color, color, cornerRadius, width, height);
    }

    @Override
    public void morph(Params params) {
        inProgress = false;
        super.morph(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (inProgress) {
            // A stripe a third of the width that sweeps across once a second.
            float stripe = getWidth() / 3f;
            float start = (SystemClock.uptimeMillis() % 1000) / 1000f * (getWidth() + stripe) - stripe;
            canvas.drawRect(start, 0, start + stripe, getHeight(), progressPaint);
            postInvalidateOnAnimation();
        }
    }
}

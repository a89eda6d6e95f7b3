/*
 * Stand-in for the MorphingButton library (not served by any registry): a Button that takes on
 * the text, colours, size and corner radius of the Params it is morphed to, at once (no
 * animation). Called members only.
 */
package com.dd.morphingbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

public class MorphingButton extends Button {

    public MorphingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void morph(Params params) {
        setText(params.text);
        setShape(params.color, params.colorPressed, params.cornerRadius, params.width, params.height);
    }

    /** Paints the background (a pressed colour when pressed) and sets the size in pixels. */
    protected void setShape(int color, int colorPressed, int cornerRadius, int width, int height) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, shape(colorPressed, cornerRadius));
        background.addState(new int[]{}, shape(color, cornerRadius));
        setBackground(background);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
            setLayoutParams(layoutParams);
        }
    }

    private static GradientDrawable shape(int color, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    public static class Params {
        private int duration;
        private int cornerRadius;
        private int width;
        private int height;
        private int color;
        private int colorPressed;
        private String text;

        public static Params create() {
            return new Params();
        }

        public Params duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Params cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Params width(int width) {
            this.width = width;
            return this;
        }

        public Params height(int height) {
            this.height = height;
            return this;
        }

        public Params color(int color) {
            this.color = color;
            return this;
        }

        public Params colorPressed(int colorPressed) {
            this.colorPressed = colorPressed;
            return this;
        }

        public Params text(String text) {
            this.text = text;
            return this;
        }
    }
}

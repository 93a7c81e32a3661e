/*
 * Draws a pie of gradient slices with their titles set outside the rim, plus a dark needle from
 * the centre that marks a fraction. setSlices stores the slices and runs an animator that grows
 * progress from 0 to 1, redrawing on each frame. progress scales both the slice sweeps and the
 * needle angle, so they grow together. setSignPercent moves the needle only.
 */
package com.lormevio.ui.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Slices run clockwise from the top in the order given; the sign's fraction runs anticlockwise from
 * the top, so the slice given last holds the lowest fractions.
 */
public class FundFormPieView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<PieSlice> slices = new ArrayList<>();
    private float signPercent;
    private float progress = 1F; // share of each sweep drawn so far

    public FundFormPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlices(List<PieSlice> slices, boolean animate) {
        this.slices = slices;
        // Without animation the animator runs from 1 to 1, so progress is set to 1 on its first
        // update.
        ValueAnimator animator = ValueAnimator.ofFloat(animate ? 0F : 1F, 1F);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setSignPercent(float signPercent) {
        this.signPercent = signPercent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        // The radius is 70% of half the smaller side, which leaves room for titles drawn at 1.2
        // times the radius, that is 84%.
        float radius = Math.min(cx, cy) * 0.7F;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        // Canvas angles start at three o'clock and grow clockwise, so -90 is the top.
        float start = -90F;
        for (PieSlice slice : slices) {
            // Example: fractions 0.25 and 0.75 at progress 1 sweep 90 and 270 degrees, covering
            // -90..0 and 0..270.
            float sweep = slice.fraction * 360F * progress;
            // A diagonal gradient across the oval's bounding box is built for each slice and
            // cleared before the title, so the text is drawn in plain textColor.
            paint.setShader(new LinearGradient(oval.left, oval.top, oval.right, oval.bottom, slice.startColor, slice.endColor, Shader.TileMode.CLAMP));
            canvas.drawArc(oval, start, sweep, true, paint);
            paint.setShader(null);
            paint.setColor(slice.textColor);
            double middle = Math.toRadians(start + sweep / 2);
            // The title sits at the slice's mid-angle; for a 90-degree first slice that is -45, up
            // and to the right.
            canvas.drawText(slice.title, cx + (float) Math.cos(middle) * radius * 1.2F, cy + (float) Math.sin(middle) * radius * 1.2F, paint);
            start += sweep;
        }
        // Example: signPercent 0.25 gives -180, the nine o'clock point, which falls inside the
        // second slice's 0..270 range.
        double sign = Math.toRadians(-90F - signPercent * 360F * progress);
        paint.setColor(Color.DKGRAY);
        // The stroke scales with the pie: a 300 px radius gives a 10 px needle.
        paint.setStrokeWidth(radius / 30);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(sign) * radius, cy + (float) Math.sin(sign) * radius, paint);
    }

    public static class PieSlice {
        final String title;
        /**
         * Share of the full circle; fractions that add up to 1 close the pie when progress is 1.
         */
        final float fraction;
        final int startColor;
        final int endColor;
        final int textColor;

        public PieSlice(String title, String subtitle, float fraction, int startColor, int endColor, int textColor) {
            this.title = title;
            this.fraction = fraction;
            this.startColor = startColor;
            this.endColor = endColor;
            this.textColor = textColor;
        }
    }
}

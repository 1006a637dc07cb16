/*
 * Runs short one-off view animations: a tint fade on an ImageView, a vertical grow or shrink from
 * the bottom edge, a width expansion that reports completion, and a half turn. Each static method
 * builds its animator, sets a fixed duration and starts it at once, keeping no state between
 * calls.
 */
package com.torsavio.pcdoctorav.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.torsavio.pcdoctorav.utils.Conversions;

public class Animations {

    public static void changeColor(Context context,ImageView imageView, int color){
        Drawable background = imageView.getBackground();
        // Starts from 0, transparent black in ARGB, when the background is missing or is not a
        // plain color.
        int colorFrom=0;
        if (background instanceof ColorDrawable)
            colorFrom = ((ColorDrawable) background).getColor();
        ValueAnimator colorAnimation = new ValueAnimator();
        colorAnimation.setIntValues(colorFrom, color);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                // Each frame re-tints the image content with SRC_IN, so only its opaque pixels
                // take the interpolated color; the background itself is left unchanged.
                imageView.setColorFilter((int) animator.getAnimatedValue(), PorterDuff.Mode.SRC_IN);
            }
        });
        colorAnimation.setDuration(2000);
        colorAnimation.start();
    }


    public static void scaleView(View v, float startScale, float endScale) {

        // X stays at 1 while Y goes from startScale to endScale, pivoting at the left bottom
        // corner, so the view grows or shrinks upward from its base.
        Animation anim = new ScaleAnimation(
                1f,1f,startScale,endScale,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,1f);
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(1000);
        v.startAnimation(anim);
    }

    public static void animateProperty(final Context context, final View view, final iAnimationListener listener, int dp){
        // Width runs from a raw 20 pixels to dp converted to pixels; the view needs layout params
        // before this runs.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(20, Conversions.dpiToPx(context,dp));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = value.intValue();
                // Setting the params again is what makes the view lay itself out with the new
                // width.
                view.setLayoutParams(layoutParams);

            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Completion is reported only after the final width has been applied.
                listener.onAnimationEnded();
            }
        });
        valueAnimator.setDuration(1200);
        valueAnimator.start();
    }

    public static void rotate(View view){
        // Half turn about the view's center; without fill-after the view returns to its original
        // angle once the 1000 ms run ends.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
    }

}

/*
 * Plays a one-off intro animation on a frame layout whose children include the views landing_logo,
 * landing_title, center, pink and white. One second after attachment, animateItems grows the white
 * view to the pink view's height and at once starts animateLogoAndTitle. That animation slides the
 * logo and title inward, then, on its reversed repeat flagged by second, keeps them moving past
 * that point while the whole view's alpha follows the animated fraction.
 */
package com.elbelix.studio.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.elbelix.studio.R;

public class LandingView extends FrameLayout {
    public LandingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LandingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LandingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LandingView(Context context) {
        super(context);
    }

    /**
     * Runs 800 ms after a 200 ms delay, forward once and then once in reverse; both captured
     * layout params objects are mutated on every frame.
     */
    private void animateLogoAndTitle() {
        DisplayMetrics display = getResources().getDisplayMetrics();
        final View logo = findViewById(R.id.landing_logo);
        final FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) logo.getLayoutParams();
        final View title = findViewById(R.id.landing_title);
        final FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) title.getLayoutParams();
        titleParams.rightMargin = display.widthPixels;
        title.setLayoutParams(titleParams);

        final View center = findViewById(R.id.center);
        logo.setAlpha(0f);
        title.setAlpha(0f);

        // Example: a 1080 px screen and a 280 px title give half = 540 - 140 = 400, the margin
        // reached at the end of the forward pass.
        final int half = display.widthPixels/2 - title.getWidth()/2;
        // Resets the flag so each run starts on the forward pass.
        second = false;
        ValueAnimator animator = ValueAnimator.ofInt(0, half);
        animator.setInterpolator(new DecelerateInterpolator(2f));
        animator.setDuration(800L);
        animator.setStartDelay(200L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                float alpha = animation.getAnimatedFraction();
                if(second) {
                    // In the reverse pass the raw value falls from half to 0, so this maps it to
                    // the range half to 2*half; with half = 400 the margins keep growing from 400
                    // to 800 instead of retracing.
                    value = half - value + half;
                    setAlpha(alpha);
                }
                // Floors logo and title alpha at 0.5, so they jump from 0 to half opacity on the
                // first frame and center's scale stays between 1.0 and 1.5.
                alpha = Math.max(alpha, 0.5f);
                logoParams.leftMargin = value;
                logo.setLayoutParams(logoParams);
                titleParams.rightMargin = value;
                title.setLayoutParams(titleParams);
                logo.setAlpha(alpha);
                title.setAlpha(alpha);
                center.setScaleX(alpha + 0.5f);
                center.setScaleY(alpha + 0.5f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // Fires once, between the forward and reversed pass, because the repeat count is
                // 1.
                second = true;
            }
        });
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    public class MVAccelerateDecelerateInterpolator implements Interpolator {
        public MVAccelerateDecelerateInterpolator() {
        }

        public float getInterpolation(float input) {
            // Eases out as 1 - (1 - x)^4; for x = 0.5 this gives 1 - 0.0625 = 0.9375.
            return (float)(1.0D - Math.pow(1.0F - input, 4.0D));
        }
    }

    // True while the logo animation runs its reversed repeat
    private boolean second = false;
    private void animateItems() {
        // Uses the pink view's laid-out height, which is 0 until layout has run.
        final int height = findViewById(R.id.pink).getHeight();
        final View white = findViewById(R.id.white);
        // New params replace white's own: full width, zero height and vertically centred, so it
        // opens outward from the middle.
        final FrameLayout.LayoutParams whiteParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
        whiteParams.gravity = Gravity.CENTER_VERTICAL;
        white.setLayoutParams(whiteParams);
        ValueAnimator animator = ValueAnimator.ofInt(0, height);
        animator.setDuration(600L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int)animation.getAnimatedValue();
                whiteParams.height = value;
                white.setLayoutParams(whiteParams);
            }
        });
        animator.start();

        // Runs alongside the white view's growth, since start() returns at once.
        animateLogoAndTitle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped in the layout editor preview.
        if(!isInEditMode()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateItems();
                }
            }, 1000L);
        }
    }
}

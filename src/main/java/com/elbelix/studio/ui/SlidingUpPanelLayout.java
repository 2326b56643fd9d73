package com.elbelix.studio.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.elbelix.studio.R;

/**
 * Holds the main content (first child) and a panel (second child) that slides up over it. When
 * collapsed only the panel's drag view (R.id.dragview, at the panel's top) stays in sight.
 */
public class SlidingUpPanelLayout extends FrameLayout {
    private static final long SLIDE_DURATION = 300L;

    /**
     * slideOffset is 0 when collapsed and 1 when expanded; mIsSlidingUp is true only when the
     * offset grew since the previous call.
     */
    public interface PanelSlideListener {
        /** slideOffset runs from 0 (collapsed) to 1 (expanded). */
        void onPanelSlide(View panel, float slideOffset, boolean mIsSlidingUp);
    }

    public static class SimplePanelSlideListener implements PanelSlideListener {
        @Override
        public void onPanelSlide(View panel, float slideOffset, boolean mIsSlidingUp) {
        }
    }

    private final int touchSlop;
    private PanelSlideListener listener;
    private boolean dragViewTouchEvents = false;
    private boolean expanded = false;
    private float slideOffset = 0f;
    private ValueAnimator animator;
    // Touch state: tracking while a gesture that began on the drag view lasts, dragging once it
    // has moved past the touch slop.
    private boolean tracking = false;
    private boolean dragging = false;
    private float downY;
    private float downOffset;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expandPane() {
        smoothSlideTo(1f);
    }

    public void collapsePane() {
        smoothSlideTo(0f);
    }

    /**
     * The panel must be the second child. With fewer children getChildAt gives null, and every
     * caller throws.
     */
    private View getPanel() {
        return getChildAt(1);
    }

    // How far the panel travels: its height less the drag view, which stays when collapsed.
    private int getSlideRange() {
        // Before the first layout both heights are 0, so the range is 0.
        return getPanel().getHeight() - findViewById(R.id.dragview).getHeight();
    }

    private void smoothSlideTo(float target) {
        // Set at once, so isExpanded reports the target while the slide is still running.
        expanded = target == 1f;
        if(animator != null) {
            animator.cancel();
        }
        // Starts from the current offset, so a reversed slide goes on from where the cancelled one
        // stopped. It always takes 300 ms.
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(SLIDE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setSlideOffset(float offset) {
        boolean slidingUp = offset > slideOffset;
        slideOffset = offset;
        // Offset 0 pushes the panel down by the whole range. Example: a panel 500 high with a drag
        // view 60 high, at offset 0.25, sits 330 px down.
        getPanel().setTranslationY(getSlideRange() * (1 - offset));
        if(listener != null) {
            listener.onPanelSlide(getPanel(), offset, slidingUp);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keeps the same offset when sizes change; the listener is not told.
        getPanel().setTranslationY(getSlideRange() * (1 - slideOffset));
    }

    private boolean isOnDragView(MotionEvent ev) {
        View dragView = findViewById(R.id.dragview);
        int[] here = new int[2];
        int[] there = new int[2];
        getLocationInWindow(here);
        dragView.getLocationInWindow(there);
        // Window positions include the panel's translation, so the hit test follows the panel
        // wherever it has slid.
        float x = ev.getX() + here[0] - there[0];
        float y = ev.getY() + here[1] - there[1];
        return x >= 0 && y >= 0 && x < dragView.getWidth() && y < dragView.getHeight();
    }

    /**
     * Follows a drag that begins on the drag view; returns true while the panel is being dragged.
     * A touch that never passes the touch slop stays a tap for the drag view's click listener.
     */
    private boolean onDrag(MotionEvent ev) {
        switch(ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = isOnDragView(ev);
                dragging = false;
                downY = ev.getY();
                downOffset = slideOffset;
                // Returns false on the down, so the drag view still gets it and a tap stays a
                // click.
                return false;
            case MotionEvent.ACTION_MOVE:
                if(tracking && !dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    if(animator != null) {
                        animator.cancel();
                    }
                }
                if(dragging) {
                    // Upward travel raises the offset. Example: with a range of 440, starting from
                    // 0, moving 220 px up gives 0.5.
                    float offset = downOffset - (ev.getY() - downY) / getSlideRange();
                    setSlideOffset(Math.max(0f, Math.min(1f, offset)));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                tracking = false;
                dragging = false;
                if(wasDragging) {
                    // Settles in the direction of the drag: up opens, down shuts.
                    smoothSlideTo(ev.getY() < downY ? 1f : 0f);
                }
                return wasDragging;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once this returns true, the child gets a cancel and the rest of the gesture comes to
        // onTouchEvent.
        return dragViewTouchEvents && onDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!dragViewTouchEvents) {
            return super.onTouchEvent(ev);
        }
        // Keeps a gesture that began on the drag view even before it passes the slop.
        return onDrag(ev) || tracking;
    }
}

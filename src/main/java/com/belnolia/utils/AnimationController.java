/*
 * Pairs of view animations, one entering and one leaving, all routed through startIn or startOut
 * and then start, which sets the timing and runs the animation on the view. The two static fields
 * are shared by every instance and read on each startIn call. Positions and pivots are fractions
 * of the view's own size, so the same motion fits any view.
 */
package com.belnolia.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * 图片切换动画. Every method takes the view, the duration and the start delay in ms. An "in"
 * animation shows the view, and first loads the next picture of myImageAnimation into it when
 * ChangeImageFlag is 1; an "out" animation hides the view when it ends.
 */
public class AnimationController {

    /**
     * Static, so one set-up serves every controller; while it is null, in animations skip the
     * picture change.
     */
    public static ImageAnimation myImageAnimation = null;
    /**
     * Only the value 1 turns the picture change on; any other value keeps the current picture.
     */
    public static int ChangeImageFlag = 0;

    /**
     * Sizes and pivots below are fractions of the view itself: 0.5f is its centre, and a
     * translation of 1 is one full view width.
     */
    private static final int REL = Animation.RELATIVE_TO_SELF;

    public void fadeIn(ImageView view, int durationMillis, int delayMillis) {
        startIn(view, new AlphaAnimation(0, 1), durationMillis, delayMillis);
    }

    public void fadeOut(ImageView view, int durationMillis, int delayMillis) {
        startOut(view, new AlphaAnimation(1, 0), durationMillis, delayMillis);
    }

    public void scaleIn(ImageView view, int durationMillis, int delayMillis) {
        startIn(view, new ScaleAnimation(0, 1, 0, 1, REL, 0.5f, REL, 0.5f), durationMillis, delayMillis);
    }

    public void scaleOut(ImageView view, int durationMillis, int delayMillis) {
        startOut(view, new ScaleAnimation(1, 0, 1, 0, REL, 0.5f, REL, 0.5f), durationMillis, delayMillis);
    }

    public void scaleRotateIn(ImageView view, int durationMillis, int delayMillis) {
        // Passing true makes the parts share one interpolator, so the scale and the turn progress
        // together.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(0, 1, 0, 1, REL, 0.5f, REL, 0.5f));
        // One full turn about the centre while the view grows from nothing to full size.
        set.addAnimation(new RotateAnimation(0, 360, REL, 0.5f, REL, 0.5f));
        startIn(view, set, durationMillis, delayMillis);
    }

    public void scaleRotateOut(ImageView view, int durationMillis, int delayMillis) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(1, 0, 1, 0, REL, 0.5f, REL, 0.5f));
        set.addAnimation(new RotateAnimation(0, 360, REL, 0.5f, REL, 0.5f));
        startOut(view, set, durationMillis, delayMillis);
    }

    public void rotateIn(ImageView view, int durationMillis, int delayMillis) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0, 1));
        // Starts a quarter turn anticlockwise and turns clockwise into place; rotateOut keeps
        // turning clockwise from 0 to 90 while it fades, so the two read as one motion.
        set.addAnimation(new RotateAnimation(-90, 0, REL, 0.5f, REL, 0.5f));
        startIn(view, set, durationMillis, delayMillis);
    }

    public void rotateOut(ImageView view, int durationMillis, int delayMillis) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(1, 0));
        set.addAnimation(new RotateAnimation(0, 90, REL, 0.5f, REL, 0.5f));
        startOut(view, set, durationMillis, delayMillis);
    }

    public void slideFadeIn(ImageView view, int durationMillis, int delayMillis) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0, 1));
        // Moves from one view width to the right of its place into its place, so the picture comes
        // in from the right; the out versions leave by moving one width to the left.
        set.addAnimation(new TranslateAnimation(REL, 1, REL, 0, REL, 0, REL, 0));
        startIn(view, set, durationMillis, delayMillis);
    }

    public void slideFadeOut(ImageView view, int durationMillis, int delayMillis) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(1, 0));
        set.addAnimation(new TranslateAnimation(REL, 0, REL, -1, REL, 0, REL, 0));
        startOut(view, set, durationMillis, delayMillis);
    }

    public void slideIn(ImageView view, int durationMillis, int delayMillis) {
        startIn(view, new TranslateAnimation(REL, 1, REL, 0, REL, 0, REL, 0), durationMillis, delayMillis);
    }

    public void slideOut(ImageView view, int durationMillis, int delayMillis) {
        startOut(view, new TranslateAnimation(REL, 0, REL, -1, REL, 0, REL, 0), durationMillis, delayMillis);
    }

    private void startIn(ImageView view, Animation animation, int durationMillis, int delayMillis) {
        // The picture is changed before the animation starts, so the new picture is the one that
        // animates in.
        if (ChangeImageFlag == 1 && myImageAnimation != null) {
            myImageAnimation.ChangeImage();
        }
        // Shown at once: an invisible view is not drawn, so its animation would never start.
        view.setVisibility(View.VISIBLE);
        start(view, animation, durationMillis, delayMillis);
    }

    private void startOut(final ImageView view, Animation animation, int durationMillis, int delayMillis) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding at the end is needed because a finished animation without fill-after
                // snaps back, and the view would otherwise reappear at full size and opacity.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        start(view, animation, durationMillis, delayMillis);
    }

    private void start(ImageView view, Animation animation, int durationMillis, int delayMillis) {
        animation.setDuration(durationMillis);
        // The offset delays the start; an in view has already been set visible before the delay
        // begins.
        animation.setStartOffset(delayMillis);
        view.startAnimation(animation);
    }
}

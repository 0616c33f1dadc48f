/*
 * Plays the undo step of a swipe card stack: the card that left (nextFrame) glides back to where
 * the current card (frame) stood when this object was built, while the current card shrinks to
 * half size beneath it. The callback interface hears when the return starts and, unless isLeft is
 * true, when it ends. isAnimationRunning is set as an animation begins and cleared at its end, so
 * madeUndo ignores calls made while one is still playing.
 */
package com.evroren.lib.ui.views.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class UndoFlingCardListener {

    private final UndoFlingListener mFlingListener;
    private final Object dataObject;
    private final float objectX;
    private final float objectY;

    private View frame = null;
    private View nextFrame = null;

    private boolean isAnimationRunning = false;

    /**
     * The frame position is read once here, so a later move of frame does not change where the
     * returning card lands.
     */
    public UndoFlingCardListener(View frame, View nextFrame, Object itemAtPosition, UndoFlingListener flingListener) {
        this.frame = frame;
        this.nextFrame = nextFrame;
        this.objectX = frame.getX();
        this.objectY = frame.getY();
        this.dataObject = itemAtPosition;
        this.mFlingListener = flingListener;
    }

    public void madeUndo() {
        if (!isAnimationRunning) {
            // Passing false for isLeft makes the end callbacks fire; 600 ms is the fixed undo
            // length.
            onSelected(false, 600);
        }
    }

    public void onSelected(final boolean isLeft, long duration) {
        // With either view missing nothing animates and the running flag stays unchanged.
        if (nextFrame == null || frame == null) {
            return;
        }

        isAnimationRunning = true;

        nextFrame.setScaleX(1);
        nextFrame.setScaleY(1);
        nextFrame.setAlpha(1.f);
        // Brought to front so the returning card draws above frame while both move.
        nextFrame.bringToFront();

        frame.setScaleX(1);
        frame.setScaleY(1);
        frame.invalidate();

        nextFrame.animate()
                .setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .x(objectX)
                .y(objectY)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mFlingListener.onRightEnterStart(dataObject);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isLeft) {
                            mFlingListener.onCardEntered();
                            mFlingListener.rightEnter(dataObject);
                        }
                        isAnimationRunning = false;
                    }
                })
                .rotation(0f);
        // frame moves only along x, keeps its y, and ends at half scale.
        frame.animate()
                .setDuration(duration)
                .scaleX(0.5f)
                .scaleY(0.5f)
                .setInterpolator(new AccelerateInterpolator())
                .x(objectX)
                .rotation(0f);
    }

    protected interface UndoFlingListener {
        void onCardEntered();
        void rightEnter(Object dataObject);
        void onRightEnterStart(Object dataObject);
    }

}

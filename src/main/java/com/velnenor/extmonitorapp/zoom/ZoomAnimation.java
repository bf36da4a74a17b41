/*
 * Animates a view's X/Y translation and uniform scale at the same time. Each start call builds
 * four ObjectAnimators, plays them together as one AnimatorSet and records that set. cancel strips
 * listeners from every recorded set, cancels it and then empties the list. The duration is
 * supplied on each call, and ANIMATION_TIME offers 400 ms as a value callers can pass.
 */
package com.velnenor.extmonitorapp.zoom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ZoomAnimation {
    private static final String TAG = "ZoomAnimation";
    /**
     * Sets accumulate across start calls and remain here after they finish, until cancel clears
     * the list.
     */
    private List<AnimatorSet> mAnimatorSetList = new ArrayList<>();

    public static final int ANIMATION_TIME = 400;

    public void start(View targetView, float fromX, float toX,
            float fromY, float toY, float fromScale, float toScale, int time,
            Animator.AnimatorListener listener) {
        List<Animator> animatorList = new ArrayList<>();
        animatorList.add(addTranslationAnimator(targetView, "translationX", fromX, toX, time));
        animatorList.add(addTranslationAnimator(targetView, "translationY", fromY, toY, time));
        // The same from/to pair drives both scale axes, so the view keeps its aspect ratio while
        // scaling.
        animatorList.add(addScaleAnimator(targetView, "scaleX", fromScale, toScale, time));
        animatorList.add(addScaleAnimator(targetView, "scaleY", fromScale, toScale, time));

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animatorList);

        mAnimatorSetList.add(animSet);

        // The listener is attached before start so it also receives the start callback.
        if (listener != null) {
            animSet.addListener(listener);
        }
        animSet.start();
    }

    public void cancel() {
        int size = mAnimatorSetList.size();
        for (int i = 0; i < size; i++) {
            Animator animator = mAnimatorSetList.get(i);
            // Listeners are removed first, so cancelling does not deliver cancel or end callbacks
            // to callers.
            animator.removeAllListeners();
            animator.cancel();
        }
        mAnimatorSetList.clear();
    }

    /**
     * ObjectAnimator resolves the property name to the View setter, e.g. "translationX" drives
     * setTranslationX; the duration is in milliseconds.
     */
    private ObjectAnimator addTranslationAnimator(View targetView, String translationType,
            float from, float to, int time) {
        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat(translationType, from, to);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(targetView, pvh);
        animator.setDuration(time);
        return animator;
    }

    private ObjectAnimator addScaleAnimator(View targetView, String scaleType, float from, float to, int time) {
        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat(scaleType, from, to);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(targetView, pvh);
        animator.setDuration(time);
        return animator;
    }
}

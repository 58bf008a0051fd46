/*
 * Fades a model-view fragment's top bar in or out with a fast-out-slow-in interpolator. It acts
 * only while the fragment is resumed, so a run after pausing does nothing.
 */
package app.ui.actions;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import app.startup.AnimationType;
import app.startup.ViewAnimator;

public final class TitleFadeRunnable implements Runnable {

    @Override public final void run() {
        if (fragment.isResumed()) {
            if (fadeIn) {
                // A textRes of 0 stands for no resource and clears the text to null.
                fragment.topBarText.setText(textRes != 0 ? fragment.getString(textRes) : null);
            }
            ViewAnimator animator = ViewAnimator.FACTORY.create(
                    fragment.topBar,
                    fadeIn ? AnimationType.ALPHA_IN : AnimationType.ALPHA_OUT
            );
            animator.interpolator = new FastOutSlowInInterpolator();
            animator.start();
        }
    }

    /**
     * If set, the top bar text is updated and the top bar fades in.
     * Otherwise, the top bar fades out.
     */
    public final boolean fadeIn;
    public final int textRes;
    public final ModelViewFragment fragment;

    public TitleFadeRunnable(ModelViewFragment fragment) {
        this.fragment = fragment;
        // This constructor sets fadeIn to false and textRes to 0, so instances built through it
        // take the fade-out path.
        fadeIn = false;
        textRes = 0;
    }
}

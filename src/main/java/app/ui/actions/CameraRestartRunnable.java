/*
 * Stops the fragment's camera and resets its renderer, turns continuous rendering back on, and
 * clears the pending task. Only after these steps does it apply the mode at modeIndex.
 */
package app.ui.actions;

import com.badlogic.gdx.Gdx;

public final class CameraRestartRunnable implements Runnable {

    @Override public final void run() {
        fragment.stopCamera();
        fragment.resetRenderer();
        Gdx.graphics.setContinuousRendering(true);
        fragment.pendingTask = null;
        fragment.applyMode(modeIndex);
    }

    public final ModelViewFragment fragment;
    public final int modeIndex;

    public CameraRestartRunnable(ModelViewFragment fragment, int modeIndex) {
        this.fragment = fragment;
        this.modeIndex = modeIndex;
    }
}

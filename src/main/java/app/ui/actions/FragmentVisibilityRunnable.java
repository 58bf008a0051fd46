/*
 * Applies a visibility flag to one of two targets chosen by action. Action 0 drives a model-view
 * fragment's pause and resume from the flag. Any other action passes the flag straight to an
 * overlay controller.
 */
package app.ui.actions;

import overlay.OverlayController;

public final class FragmentVisibilityRunnable implements Runnable {

    public final int action;
    public final Object target;
    public final boolean visible;

    @Override public final void run() {
        switch (action) {
            case 0: {
                ModelViewFragment fragment = (ModelViewFragment) target;
                // An uninitialized fragment is left alone, so the flag has no effect before
                // initialization.
                if (fragment.initialized) {
                    if (visible) {
                        fragment.onPause();
                    } else fragment.onResume();
                }
                return;
            }
            default: {
                ((OverlayController) target).applyVisibility(visible);
                return;
            }
        }
    }

    public FragmentVisibilityRunnable(Object target, boolean visible, int action) {
        this.action = action;
        this.target = target;
        this.visible = visible;
    }
}

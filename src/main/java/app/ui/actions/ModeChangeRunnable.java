/*
 * Either pauses a model-view fragment (action 0) or switches it to the 3D mode currently held by
 * the visualization controller. Modes are compared by their RenderModes index. Entering a camera
 * mode applies it at once and sets up the platform if needed. Leaving one restarts the camera on
 * an IO thread. Any other switch applies immediately.
 */
package app.ui.actions;

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

import controllers.Controllers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import render.RenderModes;

public final class ModeChangeRunnable implements Runnable {

    public final int action;
    public final ModelViewFragment fragment;

    @Override public final void run() {
        switch (action) {
            case 0:
                fragment.onPause();
                return;
            default: {
                Mode3d newMode = Controllers.INSTANCE.visualization().data().mode3d;
                int currentModeIndex = RenderModes.of(fragment.currentMode);
                int newModeIndex = RenderModes.of(newMode);
                // Equal indices mean no render change, so only onModeUnchanged runs.
                if (newModeIndex != currentModeIndex) {
                    if (newMode.useCamera() && !fragment.currentMode.useCamera()) {
                        // Platform state is read before applyMode, so init and start run only if
                        // the platform was uninitialized before the switch.
                        boolean needsPlatformInit = !fragment.isPlatformInitialized();
                        fragment.applyMode(newModeIndex);
                        if (needsPlatformInit) {
                            fragment.initPlatform();
                            fragment.startPlatform();
                        }
                    } else if (fragment.currentMode.useCamera()) {
                        // Leaving a camera mode: the camera is restarted before the new mode applies.
                        CameraRestartRunnable cameraRestart = new CameraRestartRunnable(fragment, newModeIndex);
                        // The restart runs on the io scheduler and is not awaited; its applyMode
                        // happens later, after this method has returned.
                        Completable.fromRunnable(cameraRestart).subscribeOn(Schedulers.io()).subscribe();
                    } else fragment.applyMode(newModeIndex);
                } else fragment.onModeUnchanged.invoke();
                // currentMode is updated on every path, including the asynchronous one, so the
                // next run compares against the new mode even if the camera restart has not
                // finished.
                fragment.currentMode = newMode;
                return;
            }
        }
    }

    public ModeChangeRunnable(ModelViewFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
}

/*
 * Runs one of four SettingsFragment actions on click, selected by kind. Kind 0 and the default
 * kind show a ConfirmDialog whose result goes to the fragment's logoutListener. Kind 1 restores
 * the default image contrast, luminosity and saturation, and kind 2 opens the settings dialog.
 * Each branch that uses the activity first requires the fragment's baseActivity to be non-null.
 */
package app.home;

import android.view.View;

import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.pergosolar.R;

import java.util.Objects;

import app.dialog.ConfirmDialog;
import engine.RenderEngine;
import prefs.Preferences;
import res.ResourceUtils;
import ui.FragmentUtils;

public final class ConfirmClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingsFragment owner;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // Nothing changes on this click itself; the outcome is left to the action listener
                // set next.
                ConfirmDialog dialog = ConfirmDialog.Companion.create(true, FragmentUtils.getString(owner, R.string.log_out), FragmentUtils.getString(owner, R.string.sentence_lost_data), FragmentUtils.getString(owner, R.string.log_out), null);
                dialog.setActionListener(owner.logoutListener);
                BaseActivity activity = owner.baseActivity;
                Objects.requireNonNull(activity);
                dialog.show(activity.getSupportFragmentManager(), SettingsFragment.DialogTag.LOGOUT.tag(owner));
                return;
            case 1:
                // Restore the default image adjustments
                activity = owner.baseActivity;
                Objects.requireNonNull(activity);
                // The defaults are read from fraction resources and saved before the engine is
                // touched, so when the engine is not initialized only the stored values change.
                float contrast = ResourceUtils.getFraction(activity, R.fraction.inn_contrast_default_value);
                float luminosity = ResourceUtils.getFraction(activity, R.fraction.inn_luminosity_default_value);
                float saturation = ResourceUtils.getFraction(activity, R.fraction.inn_saturation_default_value);
                Preferences preferences = Preferences.INSTANCE;
                preferences.putFloat(activity, "CONTRAST_VALUE", contrast);
                preferences.putFloat(activity, "LUMINOSITY_VALUE", luminosity);
                preferences.putFloat(activity, "SATURATION_VALUE", saturation);
                RenderEngine.Companion engine = RenderEngine.Companion;
                if (engine.getInstance().isInitialized()) {
                    engine.getInstance().updateContrast();
                    engine.getInstance().updateLuminosity();
                    engine.getInstance().updateSaturation();
                }
                // refreshViews is called whether or not the engine was updated.
                owner.refreshViews();
                return;
            case 2:
                // Kind 2 does nothing unless the fragment is ready and its activity is active, so
                // a click before the fragment is ready or while the activity is inactive is
                // ignored.
                if (owner.isReady) {
                    activity = owner.baseActivity;
                    Objects.requireNonNull(activity);
                    if (activity.isActive()) {
                        FragmentUtils.showDialog(view.getContext(), activity.getSupportFragmentManager(), new SettingsDialogCallback(owner), false);
                    }
                    return;
                }
                return;
            default:
                // The default kind confirms a catalog change and reuses kind 0's action listener
                // and LOGOUT dialog tag, so both dialogs end in the same handler.
                dialog = ConfirmDialog.Companion.create(true, FragmentUtils.getString(owner, R.string.catalog_change), FragmentUtils.getString(owner, R.string.sentence_lost_data), FragmentUtils.getString(owner, R.string.catalog_change), null);
                dialog.setActionListener(owner.logoutListener);
                activity = owner.baseActivity;
                Objects.requireNonNull(activity);
                dialog.show(activity.getSupportFragmentManager(), SettingsFragment.DialogTag.LOGOUT.tag(owner));
                return;
        }
    }

    public ConfirmClickListener(SettingsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}

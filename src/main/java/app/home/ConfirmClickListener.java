package app.home;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.pergosolar.R;

import java.util.Objects;

import app.dialog.ConfirmDialog;
import engine.RenderEngine;
import prefs.Preferences;
import res.ResourceUtils;
import ui.FragmentUtils;

/**
 * Click handler for settings actions; kind selects them: 0 confirms logout, 1 restores image
 * adjustment defaults, 2 opens the settings dialog, and any other value confirms a catalog change.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingsFragment owner;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                SettingsFragment settingsFragment = owner;
                Objects.requireNonNull(settingsFragment, "this$0");
                ConfirmDialog dialog = ConfirmDialog.Companion.create(true, FragmentUtils.getString(settingsFragment, R.string.log_out), FragmentUtils.getString(settingsFragment, R.string.sentence_lost_data), FragmentUtils.getString(settingsFragment, R.string.log_out), null);
                // The logout itself runs in logoutListener after confirmation, not in this method.
                dialog.setActionListener(settingsFragment.logoutListener);
                BaseActivity activity = settingsFragment.baseActivity;
                Objects.requireNonNull(activity);
                dialog.show(activity.getSupportFragmentManager(), SettingsFragment.DialogTag.LOGOUT.tag(settingsFragment));
                return;
            case 1:
                // Restore the default image adjustments
                SettingsFragment settingsFragment2 = owner;
                Objects.requireNonNull(settingsFragment2, "this$0");
                activity = settingsFragment2.baseActivity;
                Objects.requireNonNull(activity);
                // The defaults come from fraction resources, so all three are read before any
                // preference is written.
                float c = ResourceUtils.getFraction(activity, R.fraction.inn_contrast_default_value);
                activity = settingsFragment2.baseActivity;
                Objects.requireNonNull(activity);
                float c2 = ResourceUtils.getFraction(activity, R.fraction.inn_luminosity_default_value);
                activity = settingsFragment2.baseActivity;
                Objects.requireNonNull(activity);
                float c3 = ResourceUtils.getFraction(activity, R.fraction.inn_saturation_default_value);
                Preferences preferences = Preferences.INSTANCE;
                activity = settingsFragment2.baseActivity;
                Objects.requireNonNull(activity);
                // Stored under the same keys the engine reads through the update calls below.
                preferences.putFloat(activity, "CONTRAST_VALUE", c);
                activity = settingsFragment2.baseActivity;
                Objects.requireNonNull(activity);
                preferences.putFloat(activity, "LUMINOSITY_VALUE", c2);
                activity = settingsFragment2.baseActivity;
                Objects.requireNonNull(activity);
                preferences.putFloat(activity, "SATURATION_VALUE", c3);
                RenderEngine.Companion engine = RenderEngine.Companion;
                // Only an initialized engine is told to update; the stored values stay either way
                // and the views still refresh.
                if (engine.getInstance().isInitialized()) {
                    engine.getInstance().updateContrast();
                    engine.getInstance().updateLuminosity();
                    engine.getInstance().updateSaturation();
                }
                settingsFragment2.refreshViews();
                return;
            case 2:
                SettingsFragment settingsFragment3 = owner;
                Objects.requireNonNull(settingsFragment3, "this$0");
                // Does nothing unless the fragment is ready and its activity is active; both other
                // cases return silently.
                if (settingsFragment3.isReady) {
                    activity = settingsFragment3.baseActivity;
                    Objects.requireNonNull(activity);
                    if (activity.isActive()) {
                        // The dialog uses the clicked view's context, while the activity supplies
                        // only the fragment manager.
                        Context context = view.getContext();
                        Objects.requireNonNull(context, "v.context");
                        activity = settingsFragment3.baseActivity;
                        Objects.requireNonNull(activity);
                        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                        Objects.requireNonNull(supportFragmentManager, "baseActivity.supportFragmentManager");
                        FragmentUtils.showDialog(context, supportFragmentManager, new SettingsDialogCallback(settingsFragment3), false);
                    }
                    return;
                }
                return;
            // Shares logoutListener, the lost-data sentence and the LOGOUT tag with kind 0; only
            // the title and button text differ.
            default:
                SettingsFragment settingsFragment4 = owner;
                Objects.requireNonNull(settingsFragment4, "this$0");
                dialog = ConfirmDialog.Companion.create(true, FragmentUtils.getString(settingsFragment4, R.string.catalog_change), FragmentUtils.getString(settingsFragment4, R.string.sentence_lost_data), FragmentUtils.getString(settingsFragment4, R.string.catalog_change), null);
                dialog.setActionListener(settingsFragment4.logoutListener);
                BaseActivity activity2 = settingsFragment4.baseActivity;
                Objects.requireNonNull(activity2);
                dialog.show(activity2.getSupportFragmentManager(), SettingsFragment.DialogTag.LOGOUT.tag(settingsFragment4));
                return;
        }
    }

    public ConfirmClickListener(SettingsFragment owner, int i) {
        this.kind = i;
        this.owner = owner;
    }
}

package app.home;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.pergosolar.R;

import java.util.Objects;

import app.dialog.ConfirmDialog;
import app.filter.FilterPrefs;
import engine.RenderEngine;
import prefs.Preferences;
import ui.FragmentUtils;

/**
 * Click handler shared by several settings entries; kind picks the action: 0 restores the tracking
 * filter defaults, 1 asks to update the catalog, and any other value asks to download everything.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingsFragment owner;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // Restore the default tracking filter settings
                SettingsFragment settingsFragment = owner;
                Objects.requireNonNull(settingsFragment, "this$0");
                FilterPrefs filter = FilterPrefs.INSTANCE;
                // baseActivity is read from the fragment again before every write rather than held
                // once.
                BaseActivity activity = settingsFragment.baseActivity;
                Objects.requireNonNull(activity);
                Preferences.INSTANCE.putInt(activity, "FILTER_ORDER", 6);
                activity = settingsFragment.baseActivity;
                Objects.requireNonNull(activity);
                filter.putDouble(activity, 50.0d, "ROTATION_FILTER_MINCUTOFF");
                activity = settingsFragment.baseActivity;
                Objects.requireNonNull(activity);
                filter.putDouble(activity, 0.01d, "ROTATION_FILTER_BETA");
                activity = settingsFragment.baseActivity;
                Objects.requireNonNull(activity);
                filter.putDouble(activity, 1.5d, "ROTATION_FILTER_DCUTOFF");
                activity = settingsFragment.baseActivity;
                Objects.requireNonNull(activity);
                filter.putDouble(activity, 50.0d, "TRANSLATION_FILTER_MINCUTOFF");
                activity = settingsFragment.baseActivity;
                Objects.requireNonNull(activity);
                filter.putDouble(activity, 0.005d, "TRANSLATION_FILTER_BETA");
                activity = settingsFragment.baseActivity;
                Objects.requireNonNull(activity);
                filter.putDouble(activity, 7.0d, "TRANSLATION_FILTER_DCUTOFF");
                // The preferences are written either way, but only an initialized engine is told
                // to reapply the filter.
                RenderEngine.Companion engine = RenderEngine.Companion;
                if (engine.getInstance().isInitialized()) {
                    engine.getInstance().applyTrackingFilter();
                }
                // Runs after all writes so the views show the restored values.
                settingsFragment.refreshViews();
                return;
            case 1:
                SettingsFragment settingsFragment2 = owner;
                Objects.requireNonNull(settingsFragment2, "this$0");
                // This method only shows the confirmation; the update itself is left to
                // updateListener once the user confirms.
                ConfirmDialog dialog = ConfirmDialog.Companion.create(false, FragmentUtils.getString(settingsFragment2, R.string.update_catalog), FragmentUtils.getString(settingsFragment2, R.string.sentence_update_data), FragmentUtils.getString(settingsFragment2, R.string.synchronize), null);
                dialog.setActionListener(settingsFragment2.updateListener);
                FragmentActivity fragmentActivity = settingsFragment2.baseActivity;
                Objects.requireNonNull(fragmentActivity);
                // The UPDATE tag identifies this dialog in the activity's fragment manager.
                dialog.show(fragmentActivity.getSupportFragmentManager(), SettingsFragment.DialogTag.UPDATE.tag(settingsFragment2));
                return;
            // Covers every kind other than 0 and 1, so any unknown value shows the download-all
            // dialog.
            default:
                SettingsFragment settingsFragment3 = owner;
                Objects.requireNonNull(settingsFragment3, "this$0");
                dialog = ConfirmDialog.Companion.create(false, FragmentUtils.getString(settingsFragment3, R.string.download_all), FragmentUtils.getString(settingsFragment3, R.string.sentence_tips_offline_mode), FragmentUtils.getString(settingsFragment3, R.string.download), null);
                dialog.setActionListener(settingsFragment3.downloadAllListener);
                fragmentActivity = settingsFragment3.baseActivity;
                Objects.requireNonNull(fragmentActivity);
                dialog.show(fragmentActivity.getSupportFragmentManager(), SettingsFragment.DialogTag.DOWNLOAD_ALL.tag(settingsFragment3));
                return;
        }
    }

    public MenuClickListener(SettingsFragment owner, int i) {
        this.kind = i;
        this.owner = owner;
    }
}

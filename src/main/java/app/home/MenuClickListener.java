/*
 * Runs one of three SettingsFragment actions on click, selected by kind. Kind 0 writes fixed
 * tracking filter defaults to preferences and reapplies them to the render engine. Kind 1 shows a
 * confirmation for updating the catalog, and any other kind shows one for downloading everything.
 * Each dialog is shown with its own tag and its own action listener on the fragment.
 */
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

public final class MenuClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingsFragment owner;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // Restore the default tracking filter settings
                FilterPrefs filter = FilterPrefs.INSTANCE;
                BaseActivity activity = owner.baseActivity;
                Objects.requireNonNull(activity);
                // The filter order goes through Preferences, while the six rotation and
                // translation parameters go through FilterPrefs, whose putDouble takes the value
                // before the key.
                Preferences.INSTANCE.putInt(activity, "FILTER_ORDER", 6);
                filter.putDouble(activity, 50.0d, "ROTATION_FILTER_MINCUTOFF");
                filter.putDouble(activity, 0.01d, "ROTATION_FILTER_BETA");
                filter.putDouble(activity, 1.5d, "ROTATION_FILTER_DCUTOFF");
                filter.putDouble(activity, 50.0d, "TRANSLATION_FILTER_MINCUTOFF");
                filter.putDouble(activity, 0.005d, "TRANSLATION_FILTER_BETA");
                filter.putDouble(activity, 7.0d, "TRANSLATION_FILTER_DCUTOFF");
                RenderEngine.Companion engine = RenderEngine.Companion;
                // The engine reapplies the filter only once initialized; otherwise only the stored
                // values change, and refreshViews still runs.
                if (engine.getInstance().isInitialized()) {
                    engine.getInstance().applyTrackingFilter();
                }
                owner.refreshViews();
                return;
            case 1:
                // Nothing is synchronized by this click; the outcome is handled by the fragment's
                // updateListener.
                ConfirmDialog dialog = ConfirmDialog.Companion.create(false, FragmentUtils.getString(owner, R.string.update_catalog), FragmentUtils.getString(owner, R.string.sentence_update_data), FragmentUtils.getString(owner, R.string.synchronize), null);
                dialog.setActionListener(owner.updateListener);
                FragmentActivity fragmentActivity = owner.baseActivity;
                Objects.requireNonNull(fragmentActivity);
                dialog.show(fragmentActivity.getSupportFragmentManager(), SettingsFragment.DialogTag.UPDATE.tag(owner));
                return;
            default:
                // The default branch pairs downloadAllListener with the DOWNLOAD_ALL tag, separate
                // from the update dialog's tag.
                dialog = ConfirmDialog.Companion.create(false, FragmentUtils.getString(owner, R.string.download_all), FragmentUtils.getString(owner, R.string.sentence_tips_offline_mode), FragmentUtils.getString(owner, R.string.download), null);
                dialog.setActionListener(owner.downloadAllListener);
                fragmentActivity = owner.baseActivity;
                Objects.requireNonNull(fragmentActivity);
                dialog.show(fragmentActivity.getSupportFragmentManager(), SettingsFragment.DialogTag.DOWNLOAD_ALL.tag(owner));
                return;
        }
    }

    public MenuClickListener(SettingsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}

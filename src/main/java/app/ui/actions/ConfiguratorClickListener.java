/*
 * Handles two buttons of the visualization main fragment, picked by action. Action 0 asks the
 * projects controller to show the configurator screen. Any other value opens the configured chat
 * URL through ActivityActions.
 */
package app.ui.actions;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment;
import com.talrerel.osmose.android.pergosolar.R;

import app.startup.StringResources;
import controllers.Controllers;
import kotlin.text.StringsKt;

public final class ConfiguratorClickListener implements View.OnClickListener {

    public final int action;
    public final VisualizationMainFragment fragment;

    @Override public final void onClick(final View v) {
        switch (action) {
            case 0:
                Controllers.INSTANCE.projects()
                        .showScreen("CONFIGURATOR_SCREEN_ID");
                return;
            default: {
                // Opens the chat page when a chat URL is configured.
                FragmentActivity activity = fragment.requireActivity();
                // The chat URL resource is read twice, once to test and once to open; a blank or
                // whitespace-only value makes the click do nothing.
                if (!StringsKt.isBlank(StringResources.getString(activity, R.string.chat_url))) {
                    ActivityActions.INSTANCE.openExternal(activity, StringResources.getString(activity, R.string.chat_url));
                }
                return;
            }
        }
    }

    public ConfiguratorClickListener(VisualizationMainFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
}

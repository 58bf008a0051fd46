package app.ui.actions;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment;
import com.talrerel.osmose.android.pergosolar.R;

import app.startup.StringResources;
import bg.q_2;
import dj.n_2;

/**
 * Action 0 shows the configurator screen; any other action opens the chat link. fragment must
 * still be attached, since requireActivity is used.
 */
public final class ConfiguratorClickListener implements View.OnClickListener {

    public final int action;
    public final VisualizationMainFragment fragment;

    @Override public final void onClick(final View v) {
        switch (action) {
            case 0:
                VisualizationMainFragment.getProjectController(fragment)
                        .showScreen("CONFIGURATOR_SCREEN_ID");
                return;
            default: {
                // Opens the chat page when a chat URL is configured.
                FragmentActivity activity = fragment.requireActivity();
                if (!n_2.Q1(StringResources.get(activity, R.string.chat_url))) {
                    q_2.Q0(activity, StringResources.get(activity, R.string.chat_url));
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

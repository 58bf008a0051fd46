/*
 * Handles two menu buttons of the visualization main fragment, chosen by action. Action 0 hands a
 * FadeAnimator for the fragment to withView. Any other value starts SettingsActivity from the
 * fragment's activity.
 */
package app.ui.actions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talrerel.osmose.android.activities.SettingsActivity;
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment;

public final class VisualizationMenuClickListener implements View.OnClickListener {

    public final int action;
    public final VisualizationMainFragment fragment;

    @Override public final void onClick(final View v) {
        switch (action) {
            case 0:
                fragment.withView(new FadeAnimator(fragment));
                return;
            default: {
                // Opens the settings screen.
                Activity activity = fragment.requireActivity();
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return;
            }
        }
    }

    public VisualizationMenuClickListener(VisualizationMainFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
}

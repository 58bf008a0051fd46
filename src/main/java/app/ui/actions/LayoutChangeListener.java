/*
 * Reacts to layout changes in one of two ways chosen by kind. Kind 0 copies a button layout's
 * content height onto the bottom-bar background of a visualization view. Any other kind forwards
 * to the chooser items' static handler. Neither branch reads the layout coordinates passed in.
 */
package app.ui.actions;

import android.view.View;

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base;
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout;

import visualization.VisualizationMainView;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final int kind;
    public final Object target;

    @Override
    public final void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        switch (kind) {
            case 0: {
                // view must be a TalrerelButtonLayout. The params are changed in place without
                // requestLayout, so the new height shows on a later layout pass.
                ((VisualizationMainView) target).bottomBarBackground.getLayoutParams().height = ((TalrerelButtonLayout) view).contentHeight;
                return;
            }
            default: {
                // For this branch, the target given to the constructor must be a
                // ChooserItems_Base.
                ChooserItems_Base.onItemsLayoutChanged((ChooserItems_Base) target);
                return;
            }
        }
    }

    public LayoutChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}

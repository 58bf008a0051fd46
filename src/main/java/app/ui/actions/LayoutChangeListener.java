package app.ui.actions;

import android.view.View;

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base;
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout;

import visualization.VisualizationMainView;

/**
 * Kind 0 sizes the bottom bar background to the button layout's content height; any other kind
 * notifies the chooser items.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final int kind;
    public final Object target;

    @Override
    public final void onLayoutChange(final View view, final int l, final int t, final int r, final int b, final int oldL, final int oldT, final int oldR, final int oldB) {
        switch (kind) {
            case 0: {
                VisualizationMainView fields = (VisualizationMainView) target;
                View bottomBarBackground = fields.bottomBarBackground;
                // view must be an TalrerelButtonLayout. The params are changed in place without
                // requestLayout, so the new height shows on a later layout pass.
                bottomBarBackground.getLayoutParams().height = ((TalrerelButtonLayout) view).contentHeight;
                return;
            }
            default: {
                ChooserItems_Base chooserItems = (ChooserItems_Base) target;
                ChooserItems_Base.onItemsLayoutChanged(chooserItems);
                return;
            }
        }
    }

    public LayoutChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}

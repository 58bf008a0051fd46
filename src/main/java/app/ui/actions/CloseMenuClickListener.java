package app.ui.actions;

import android.view.View;

/**
 * Runs the given action when clicked.
 */
public final class CloseMenuClickListener implements View.OnClickListener {

    /**
     * Every click runs action. kind is stored but not read in this class.
     */
    @Override public final void onClick(final View view) {
        action.invoke();
    }

    public final int kind;
    public final ng.a_2 action;

    public CloseMenuClickListener(ng.a_2 action, int kind) {
        this.kind = kind;
        this.action = action;
    }
}

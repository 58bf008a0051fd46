/*
 * Each click invokes the same Kotlin function. kind is stored but never read by onClick.
 */
package app.ui.actions;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs the given action when clicked.
 */
public final class CloseMenuClickListener implements View.OnClickListener {

    @Override public final void onClick(final View view) {
        action.invoke();
    }

    public final int kind;
    public final Function0<Unit> action;

    public CloseMenuClickListener(Function0<Unit> action, int kind) {
        this.kind = kind;
        this.action = action;
    }
}

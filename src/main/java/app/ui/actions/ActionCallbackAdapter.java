package app.ui.actions;

import ar.ArActionCallback;

/**
 * Runs action when the AR callback completes; kind is stored but not read in this class.
 */
public final class ActionCallbackAdapter implements ArActionCallback {

    @Override public final void onComplete() {
        action.invoke();
    }

    public final int kind;
    public final ng.a_2 action;

    public ActionCallbackAdapter(ng.a_2 action, int kind) {
        this.kind = kind;
        this.action = action;
    }
}

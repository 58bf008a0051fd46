/*
 * Adapts a Kotlin no-argument function to the AR action callback interface, invoking the function
 * each time the AR action reports completion.
 */
package app.ui.actions;

import ar.ArActionCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionCallbackAdapter implements ArActionCallback {

    @Override public final void onComplete() {
        action.invoke();
    }

    public final int kind;
    public final Function0<Unit> action;

    public ActionCallbackAdapter(Function0<Unit> action, int kind) {
        this.kind = kind;
        this.action = action;
    }
}

/*
 * Routes task error callbacks to one of two targets chosen by kind. The runtime type of target
 * must match the kind, or the cast in onError throws ClassCastException.
 */
package app.ui.actions;

import com.talrerel.osmose.android.pergosolar.R;

import errors.ErrorBuilder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import tasks.Task;

/**
 * Kind 0 shows the error on a ModelViewFragment's error display; any other kind passes the
 * exception to a Function1 handler.
 */
public final class ErrorCallbackAdapter implements Task.ErrorListener {

    @Override public final void onError(final Exception exception) {
        switch (kind) {
            case 0: {
                ModelViewFragment fragment = (ModelViewFragment) target;
                // The exception is wrapped by ErrorBuilder, but its message is replaced with the
                // generic error string before display, so the user sees that text rather than the
                // exception's own message.
                ErrorBuilder.TalrerelError error = ErrorBuilder.factory.of(exception).error;
                error.setMessage(fragment.getString(R.string.error_generic));
                fragment.errorDisplay.show(error);
                return;
            }
            default: {
                Function1<Exception, Unit> handler = (Function1<Exception, Unit>) target;
                handler.invoke(exception);
                return;
            }
        }
    }

    public final int kind;
    public final Object target;

    public ErrorCallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}

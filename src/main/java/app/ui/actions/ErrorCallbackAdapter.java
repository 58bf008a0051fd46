package app.ui.actions;

import com.talrerel.osmose.android.pergosolar.R;

import errors.ErrorBuilder;
import errors.ErrorDisplay;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import tasks.Task;

/**
 * Kind 0 shows the error on a ModelViewFragment's error display; any other kind passes the
 * exception to an ng.l_2 handler.
 */
public final class ErrorCallbackAdapter implements Task.ErrorListener {

    @Override public final void onError(final Exception exception) {
        switch (kind) {
            case 0: {
                ModelViewFragment fragment = (ModelViewFragment) target;
                ErrorDisplay errorDisplay = fragment.errorDisplay;
                ErrorBuilder builder = ErrorBuilder.factory.of(exception);
                String message = fragment.getString(R.string.error_generic);
                ErrorBuilder.TalrerelError error = builder.error;
                // The built error keeps its other fields, but its message becomes the generic
                // string resource.
                error.setMessage(message);
                errorDisplay.show(error);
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

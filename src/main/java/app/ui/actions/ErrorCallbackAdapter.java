package app.ui.actions;

import com.talrerel.osmose.android.pergosolar.R;

import errors.ErrorBuilder;
import errors.ErrorDisplay;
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
                ErrorBuilder.ErrorInfo error = builder.error;
                // The built error keeps its other fields, but its message becomes the generic
                // string resource.
                error.message = message;
                errorDisplay.show(error);
                return;
            }
            default: {
                ng.l_2 handler = (ng.l_2) target;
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

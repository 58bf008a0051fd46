/*
 * On each click, opens the support URL from the app settings through ActivityActions. The URL is
 * read at click time, so a settings change applies to the next click.
 */
package app.ui.actions;

import android.app.Activity;
import android.view.View;

import app.services.AppServices;

public final class SupportClickListener implements View.OnClickListener {

    @Override
    public final void onClick(final View v) {
        ActivityActions.INSTANCE.openExternal(context, AppServices.locator.getSettings().supportUrl());
    }

    public final int kind;
    public final Activity context;

    public SupportClickListener(Activity context, int kind) {
        this.kind = kind;
        this.context = context;
    }
}

/*
 * Maps an AR session user context to a center-view mode and shows that mode for the given activity
 * when run. Each run reads only the values captured in the constructor, except the non-animated
 * initializing case, which also reads the current visualization data at run time.
 */
package app.ui.actions;

import android.app.Activity;

import app.state.AppState;
import controllers.Controllers;
import session.ArSession;
import visualization.VisualizationMainView;

/**
 * Shows the center view matching the new user context.
 * When {@code animate} is set, the searching and initializing contexts use the markerless views.
 */
public final class ArStateChangeRunnable implements Runnable {

    @Override
    public final void run() {
        switch (userContext) {
            case AR_SEARCHING:
                // Without animate, the searching context shows the marker search mode instead of
                // the markerless init mode.
                fields.centerView.show(activity, animate ? VisualizationMainView.CenterMode.AR_MARKERLESS_INIT : VisualizationMainView.CenterMode.AR_MARKER_SEARCH);
                break;
            case AR_INITIALIZING:
                if (animate)
                    fields.centerView.show(activity, VisualizationMainView.CenterMode.AR_MARKERLESS_INIT);
                else {
                    // The non-animated initializing path also places the marker help at the x and
                    // y of the current visualization data, read when the runnable runs rather than
                    // when it is built.
                    fields.centerView.show(activity, VisualizationMainView.CenterMode.AR_MARKER_INITIALIZING);
                    AppState provider = Controllers.INSTANCE.visualization();
                    fields.showMarkerHelp(provider.data().x, provider.data().y);
                }
                break;
            case AR_TRACKING_NEEDS_CLICK:
                fields.centerView.show(activity, VisualizationMainView.CenterMode.AR_MARKERLESS_NEEDS_CLICK);
                break;
            case AR_NEEDS_FURNIURE:
                fields.centerView.show(activity, VisualizationMainView.CenterMode.AR_NEEDS_FURNITURE);
                break;
            case WHITE_PAGE_CAMERA:
                fields.centerView.show(activity, VisualizationMainView.CenterMode.WHITEPAGE_CAMERA);
                break;
            case WHITE_PAGE_EDITION_STEP1:
                fields.centerView.show(activity, VisualizationMainView.CenterMode.WHITEPAGE_EDITION_STEP1);
                break;
            case WHITE_PAGE_EDITION_STEP2:
                fields.centerView.show(activity, VisualizationMainView.CenterMode.WHITEPAGE_EDITION_STEP2);
                break;
            // Any context without a case here falls back to the EMPTY center mode.
            default:
                fields.centerView.show(activity, VisualizationMainView.CenterMode.EMPTY);
                break;
        }
    }

    public final ArSession.UserContext userContext;
    public final VisualizationMainView fields;
    public final Activity activity;
    public final boolean animate;

    public ArStateChangeRunnable(ArSession.UserContext userContext, VisualizationMainView fields, Activity activity, boolean animate) {
        this.userContext = userContext;
        this.fields = fields;
        this.activity = activity;
        this.animate = animate;
    }
}

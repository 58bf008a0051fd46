/*
 * Runs one of three unrelated jobs chosen by kind, each reading its inputs from the four untyped
 * Object slots cast to the types that job expects. Kind 0 refreshes AR guidance hints. Kind 1
 * builds an HTML report of missing and duplicated files, then either hands it to a callback or
 * writes it to the report file. Every other kind attaches a variant listener to a spinner. Callers
 * must pass slot values that match the kind, because a mismatched slot fails with
 * ClassCastException when run is called.
 */
package app.ui.actions;

import android.widget.Spinner;

import com.talrerel.osmose.android.pergosolar.R;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import app.startup.AnimationType;
import app.startup.FileReportHelper;
import app.startup.VariantSelectedListener;
import app.startup.ViewAnimator;
import app.startup.ViewHelper;
import ar.ArGuidance;
import errors.ErrorBuilder;
import app.services.AppServices;
import app.util.ValuePair;
import controllers.Controllers;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import server.Document;
import visualization.VisualizationMainView;
import session.ArSession;
import sync.FileSync;

public final class BackgroundTaskRunnable implements Runnable {

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Updates the AR guidance hints while the marker is initializing.
                VisualizationMainView.CenterView help = (VisualizationMainView.CenterView) first;
                ArGuidance.Distance distance = (ArGuidance.Distance) second;
                VisualizationMainView fields = (VisualizationMainView) third;
                ArGuidance.Orientation orientation = (ArGuidance.Orientation) fourth;
                // Both checks must pass: the view must still be in marker-initializing mode and
                // the session must still be initializing, so a hint that runs after either has
                // moved on does nothing.
                if (help.state == VisualizationMainView.CenterMode.AR_MARKER_INITIALIZING &&
                        Controllers.INSTANCE.visualization().data().arState == ArSession.UserContext.AR_INITIALIZING) {
                    switch (distance) {
                        case DISTANCE_NOT_ENOUGH:
                            // Too far away: both icons fade in and the message fades to the
                            // step-back guidance string.
                            final ViewAnimator.FACTORY factory = ViewAnimator.FACTORY;
                            factory.create(help.primaryIcon(),
                                    AnimationType.ALPHA_IN
                            ).start();
                            factory.create(help.secondaryIcon(), AnimationType.ALPHA_IN).start();
                            ViewHelper.INSTANCE.setTextWithFade(help.messageView(),
                                    fields.getContext().getString(R.string.guidance_3d_step_back)
                            );
                            break;
                        case DISTANCE_ENOUGH:
                            // At enough distance the hints change only when orientation is not
                            // enough; the icons fade out and are hidden at the end, and the
                            // message becomes the tip-up string. Enough distance with enough
                            // orientation leaves the view unchanged.
                            if (orientation == ArGuidance.Orientation.ORIENTATION_NOT_ENOUGH) {
                                ViewAnimator primaryAnimator = ViewAnimator.FACTORY.create(help.primaryIcon(), AnimationType.ALPHA_OUT);
                                primaryAnimator.hideOnEnd = true;
                                primaryAnimator.start();
                                ViewAnimator secondaryAnimator = ViewAnimator.FACTORY.create(help.secondaryIcon(), AnimationType.ALPHA_OUT);
                                secondaryAnimator.hideOnEnd = true;
                                secondaryAnimator.start();
                                ViewHelper.INSTANCE.setTextWithFade(help.messageView(),
                                        fields.getContext().getString(R.string.guidance_3d_tip_up)
                                );
                            }
                            break;
                        // Any other distance value leaves the hints as they are.
                        default:
                            break;
                    }
                }
                return;
            }
            case 1: {
                // Builds an HTML report of missing and duplicated files.
                Set failedDocumentIds = (Set) first;
                Set duplicateFileables = (Set) second;
                Function1<Object, Unit> reportHandler = (Function1<Object, Unit>) third;
                Function1<Object, Unit> errorHandler = (Function1<Object, Unit>) fourth;
                AppServices services = AppServices.locator;
                // The missing-files section below is gated on the ID set, not on the lookup
                // result, so if the lookup returns no documents the heading still appears with no
                // entries.
                List<Document> failedDocuments = services.documents().findByIds(failedDocumentIds);
                // The capacity of 4000 chars only presizes the buffer; longer reports still grow
                // it.
                StringBuilder builder = new StringBuilder(4000);
                builder.append("<!DOCTYPE html><html><body>");
                // With a current catalog, the admin base is the manager path plus the catalog id
                // and a trailing slash, for example id 42 ends in /catalogs/42/. With no catalog
                // it stays null and is passed to adminLink as null.
                Catalog catalog = services.catalogs().current(true);
                String catalogAdminUrl;
                if (catalog == null) {
                    catalogAdminUrl = null;
                } else {
                    catalogAdminUrl = new StringBuilder("https://manager.example/admin/catalogs/").append(catalog.getId())
                            .append('/').toString();
                }
                if (!failedDocumentIds.isEmpty()) {
                    builder.append("<h1>Fichiers Manquants :</h1>");
                    for (Document document : failedDocuments) {
                        String url = document.url();
                        if (url != null) {
                            // Takes the text after the last slash, so a URL ending in
                            // /docs/plan.pdf gives plan.pdf; a URL without a slash is used whole.
                            String fileName = StringsKt.substringAfterLast(url, '/', url);
                            builder.append("<a target=\"_blank\" href=\"");
                            builder.append(url);
                            builder.append("\"> Fichier : ");
                            builder.append(fileName);
                            builder.append("</a> : ");
                        } else {
                            // A document without a URL still gets a line, so every document the
                            // lookup returned is listed.
                            builder.append("No URL : ");
                        }
                        FileReportHelper helper = FileReportHelper.INSTANCE;
                        String fileType = document.fileType();
                        builder.append(helper.describeFileType(fileType));
                        String fileableType = document.fileableType();
                        ValuePair<String, String> fileable = helper.describeFileable(fileableType);
                        // The pair's first is the admin path, and its second is written as the label.
                        String adminPath = fileable.getFirst();
                        builder.append(fileable.getSecond());
                        builder.append(" d'id ");
                        builder.append(document.fileableId());
                        builder.append(".");
                        // adminLink receives the possibly null catalog base; a null result adds
                        // nothing to the entry.
                        String adminLink = helper.adminLink(catalogAdminUrl, adminPath, document.fileableId());
                        if (adminLink != null) {
                            builder.append(adminLink);
                        }
                        builder.append("<br/><br/>");
                    }
                }
                if (!duplicateFileables.isEmpty()) {
                    builder.append("<h1>El\u00e9ments contenant des fichiers dupliqu\u00e9es :</h1>");
                    // The raw set is cast element by element to DuplicateFileable, so any other
                    // element type fails inside the loop.
                    for (FileSync.Result.DuplicateFileable duplicate : (Set<FileSync.Result.DuplicateFileable>) duplicateFileables) {
                        FileReportHelper helper = FileReportHelper.INSTANCE;
                        ValuePair<String, String> fileable = helper.describeFileable(duplicate.fileableType);
                        String adminPath = fileable.getFirst();
                        String label = fileable.getSecond();
                        // Each entry reads as the file-type description, the fileable label, "
                        // d'id ", the id, then " est dupliqué.".
                        builder.append(helper.describeFileType(duplicate.fileType) + label + " d'id " + duplicate.id + " est dupliqu\u00e9.");
                        String adminLink = helper.adminLink(catalogAdminUrl, adminPath, duplicate.id);
                        if (adminLink != null) {
                            builder.append(adminLink);
                        }
                        builder.append("<br/><br/>");
                    }
                }
                builder.append("</body></html>");
                FileReportHelper helper = FileReportHelper.INSTANCE;
                File reportFile = helper.reportFile();
                // An existing report file is deleted even when reportHandler takes the HTML. Only
                // when no file exists is the parent directory created if absent, so the write
                // below has a place to go.
                if (reportFile.exists()) {
                    reportFile.delete();
                } else {
                    File reportDirectory = helper.reportDirectory();
                    if (!reportDirectory.exists()) {
                        reportDirectory.mkdirs();
                    }
                }
                // With a report handler the HTML goes only to it and nothing is written. Otherwise
                // the report is written to the report file, and an IOException is wrapped by
                // ErrorBuilder and passed to errorHandler instead of being thrown.
                if (reportHandler != null) {
                    reportHandler.invoke(builder.toString());
                } else {
                    try {
                        Model.files().writeStringToFile(reportFile.getAbsolutePath(), builder.toString());
                    } catch (IOException exception) {
                        errorHandler.invoke(ErrorBuilder.factory.of(exception).error);
                    }
                }
                return;
            }
            default: {
                // Attaches the variant selection listener to the spinner.
                Spinner variantSpinner = (Spinner) first;
                List variants = (List) second;
                ConfigurationViewFurniture furnitureItem = (ConfigurationViewFurniture) third;
                Function0<Unit> onVariantChanged = (Function0<Unit>) fourth;
                variantSpinner.setOnItemSelectedListener(new VariantSelectedListener(variants, furnitureItem, onVariantChanged));
                return;
            }
        }
    }

    /**
     * Selects the branch of run: 0, 1, or any other value for the spinner branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public BackgroundTaskRunnable(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}

package app.home;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;

import java.util.Objects;

import io.reactivex.rxjava3.functions.Consumer;
import subscriptions.Subscriptions;
import sync.ProjectDownloadTask;

/**
 * With kind 0 the argument is a Configuration to load; any other kind treats it as a Throwable and
 * hands it to onError.
 */
public final class ConfigurationConsumer implements Consumer<Object> {
    public final int kind;
    public final ProjectConfigPresenter owner;

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0:
                ProjectConfigPresenter projectConfigPresenter = owner;
                Configuration configuration = (Configuration) obj;
                Objects.requireNonNull(projectConfigPresenter, "this$0");
                Objects.requireNonNull(configuration, "it");
                Subscriptions subscriptions = projectConfigPresenter.subscriptions;
                // Kind 1 of each class is the success and failure path: tabs are built on success,
                // and errors go to onError.
                ConfigurationConsumer configurationConsumer = new ConfigurationConsumer(projectConfigPresenter, 1);
                ConfigurationTabsConsumer configurationTabsConsumer = new ConfigurationTabsConsumer(projectConfigPresenter, 1);
                Objects.requireNonNull(subscriptions, "subscription");
                // Predefined projects have to be downloaded before use
                if (configuration.predefinedProject() != null) {
                    // The download is kept in subscriptions under "ProjectDownload"; tabs are
                    // built only when it reports success.
                    subscriptions.subscribe("ProjectDownload", new ProjectDownloadTask(configuration, configurationTabsConsumer, configurationConsumer));
                    return;
                } else {
                    // No download needed, so the tabs are built at once on this call.
                    configurationTabsConsumer.accept(configuration);
                    return;
                }
            default:
                ProjectConfigPresenter projectConfigPresenter2 = owner;
                Throwable th = (Throwable) obj;
                Objects.requireNonNull(projectConfigPresenter2, "this$0");
                Objects.requireNonNull(th, "it");
                projectConfigPresenter2.onError(th);
                return;
        }
    }

    public ConfigurationConsumer(ProjectConfigPresenter projectConfigPresenter, int i) {
        this.kind = i;
        this.owner = projectConfigPresenter;
    }
}

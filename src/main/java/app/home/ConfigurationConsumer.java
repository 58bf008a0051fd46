/*
 * Handles a loaded configuration or an error for a ProjectConfigPresenter, chosen by kind. With
 * kind 0 it receives a Configuration and either hands it straight to a tab-building
 * ConfigurationTabsConsumer or, for a predefined project, registers a task under the
 * "ProjectDownload" key with that consumer and an error-forwarding ConfigurationConsumer. Any
 * other kind forwards the value to the presenter's onError as a Throwable.
 */
package app.home;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;

import java.util.Objects;

import io.reactivex.rxjava3.functions.Consumer;
import subscriptions.Subscriptions;
import sync.ProjectDownloadTask;

public final class ConfigurationConsumer implements Consumer<Object> {
    public final int kind;
    public final ProjectConfigPresenter owner;

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0:
                Configuration configuration = (Configuration) value;
                Subscriptions subscriptions = owner.subscriptions;
                // Kind 1 falls to the default branch, so this consumer forwards errors to the
                // presenter.
                ConfigurationConsumer configurationConsumer = new ConfigurationConsumer(owner, 1);
                ConfigurationTabsConsumer configurationTabsConsumer = new ConfigurationTabsConsumer(owner, 1);
                Objects.requireNonNull(subscriptions, "subscription");
                // Predefined projects have to be downloaded before use
                if (configuration.predefinedProject() != null) {
                    subscriptions.subscribe("ProjectDownload", new ProjectDownloadTask(configuration, configurationTabsConsumer, configurationConsumer));
                    return;
                } else {
                    configurationTabsConsumer.accept(configuration);
                    return;
                }
            default:
                owner.onError((Throwable) value);
                return;
        }
    }

    public ConfigurationConsumer(ProjectConfigPresenter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}

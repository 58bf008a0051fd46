package app.home;

import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Furniture;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import adapters.FurnitureTabsAdapter;
import errors.ErrorBuilder;
import io.reactivex.rxjava3.functions.Consumer;
import views.ConfigurationView;

/**
 * With kind 0 the argument is a Throwable for onError; any other kind builds the description tabs
 * from a Configuration and notifies the views.
 */
public final class ConfigurationTabsConsumer implements Consumer<Object> {
    public final int kind;
    public final ProjectConfigPresenter owner;

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0:
                ProjectConfigPresenter projectConfigPresenter = owner;
                Throwable th = (Throwable) obj;
                Objects.requireNonNull(projectConfigPresenter, "this$0");
                Objects.requireNonNull(th, "throwable");
                projectConfigPresenter.onError(th);
                return;
            default:
                ProjectConfigPresenter projectConfigPresenter2 = owner;
                Configuration configuration = (Configuration) obj;
                Objects.requireNonNull(projectConfigPresenter2, "this$0");
                // Stored in viewState before the null check below.
                projectConfigPresenter2.viewState.configuration = configuration;
                Objects.requireNonNull(configuration);
                Furniture furniture = configuration.furniture();
                List<FurnitureDescTabs.ServerTabs> furnitureDescriptionTabs = furniture.catalog().getFurnitureDescriptionTabs();
                // The album tab always comes first
                FurnitureDescTabs.ServerTabs serverTabs = FurnitureDescTabs.ServerTabs.ALBUM;
                // Reorders the list from the catalog in place; this method makes no copy.
                if (furnitureDescriptionTabs.contains(serverTabs)) {
                    furnitureDescriptionTabs.remove(serverTabs);
                    furnitureDescriptionTabs.add(0, serverTabs);
                }
                // The tab list always opens with a divider at position 0; i is the next position
                // and grows by one per added item.
                projectConfigPresenter2.viewState.tabs.add(new FurnitureTabsAdapter.TabItem(FurnitureDescTabs.DIVIDER, 0));
                if (furniture.mainPhoto() != null) {
                    Objects.requireNonNull(projectConfigPresenter2.viewState);
                }
                int i = 1;
                for (FurnitureDescTabs.ServerTabs tab : furnitureDescriptionTabs) {
                    int i2;
                    if (tab == null) {
                        i2 = -1;
                    } else {
                        i2 = tab.ordinal() + 1;
                    }
                    // Album adds two items, e.g. with i = 1, ALBUM goes at 1, DIVIDER at 2, and i
                    // becomes 3; nothing is added without an album.
                    if (i2 == 1) {
                        if (furniture.hasAlbum()) {
                            projectConfigPresenter2.viewState.tabs.add(new FurnitureTabsAdapter.TabItem(FurnitureDescTabs.ALBUM, i));
                            int i3 = i + 1;
                            projectConfigPresenter2.viewState.tabs.add(new FurnitureTabsAdapter.TabItem(FurnitureDescTabs.DIVIDER, i3));
                            i = i3 + 1;
                        }
                    } else if (i2 == 2) {
                        projectConfigPresenter2.viewState.tabs.add(new FurnitureTabsAdapter.TabItem(FurnitureDescTabs.DETAILS, i));
                        i++;
                    } else if (i2 == 3) {
                        // Adds up to two optional tabs, then always closes the group with a
                        // divider.
                        if (furniture.detailsCount() > 0) {
                            projectConfigPresenter2.viewState.tabs.add(new FurnitureTabsAdapter.TabItem(FurnitureDescTabs.DETAILS_MORE, i));
                            i++;
                        }
                        if (configuration.furniture().description() != null || configuration.hasCollection()) {
                            projectConfigPresenter2.viewState.tabs.add(new FurnitureTabsAdapter.TabItem(FurnitureDescTabs.FULL_DESC, i));
                            i++;
                        }
                        ArrayList<FurnitureTabsAdapter.TabItem> tabs = projectConfigPresenter2.viewState.tabs;
                        int i4 = i + 1;
                        tabs.add(new FurnitureTabsAdapter.TabItem(FurnitureDescTabs.DIVIDER, i));
                        i = i4;
                    } else if (i2 == 4) {
                        // Adds no tab; it only marks that a main photo exists.
                        if (furniture.mainPhoto() != null) {
                            projectConfigPresenter2.viewState.hasMainPhoto = true;
                        }
                    } else {
                        // An unhandled tab is reported as an error and skipped; the loop carries
                        // on with the rest.
                        BaseActivity activity = projectConfigPresenter2.baseActivity;
                        Objects.requireNonNull(activity);
                        activity.showError(ErrorBuilder.factory.of(new IllegalArgumentException(new StringBuilder("ServerTab not handled : ").append(tab).toString())).error.getMessage());
                    }
                }
                // Views are told only after every tab has been added.
                for (ConfigurationView view : projectConfigPresenter2.observers.items) {
                    view.onConfigurationLoaded();
                }
                return;
        }
    }

    public ConfigurationTabsConsumer(ProjectConfigPresenter projectConfigPresenter, int i) {
        this.kind = i;
        this.owner = projectConfigPresenter;
    }
}

/*
 * Builds the furniture tab list for a ProjectConfigPresenter once a configuration is available, or
 * forwards an error to the presenter when kind is 0. For other kinds it stores the configuration
 * on the presenter's view state and turns the catalog's server tab order into TabItem entries with
 * consecutive positions, appended to viewState.tabs. Only after that does it tell each registered
 * ConfigurationView that the configuration has loaded.
 */
package app.home;

import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Furniture;

import java.util.List;
import java.util.Objects;

import adapters.FurnitureTabsAdapter;
import errors.ErrorBuilder;
import io.reactivex.rxjava3.functions.Consumer;
import views.ConfigurationView;

public final class ConfigurationTabsConsumer implements Consumer<Object> {
    public final int kind;
    public final ProjectConfigPresenter owner;

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0:
                owner.onError((Throwable) value);
                return;
            default:
                Configuration configuration = (Configuration) value;
                owner.viewState.configuration = configuration;
                Objects.requireNonNull(configuration);
                Furniture furniture = configuration.furniture();
                // The list returned by the catalog is reordered in place below, so ALBUM moves to
                // index 0 of that same list.
                List<FurnitureDescTabs.ServerTabs> furnitureDescriptionTabs = furniture.catalog().getFurnitureDescriptionTabs();
                // The album tab always comes first
                FurnitureDescTabs.ServerTabs serverTabs = FurnitureDescTabs.ServerTabs.ALBUM;
                if (furnitureDescriptionTabs.contains(serverTabs)) {
                    furnitureDescriptionTabs.remove(serverTabs);
                    furnitureDescriptionTabs.add(0, serverTabs);
                }
                // The tab list always opens with a divider at position 0; position is the next one
                // and grows by one per added item.
                owner.viewState.tabs.add(new FurnitureTabsAdapter.TabItem(FurnitureDescTabs.DIVIDER, 0));
                int position = 1;
                for (FurnitureDescTabs.ServerTabs tab : furnitureDescriptionTabs) {
                    // Album adds two items, e.g. with position 1, ALBUM goes at 1, DIVIDER at 2,
                    // and position becomes 3; nothing is added without an album.
                    if (tab == FurnitureDescTabs.ServerTabs.ALBUM) {
                        if (furniture.hasAlbum()) {
                            owner.viewState.tabs.add(new FurnitureTabsAdapter.TabItem(FurnitureDescTabs.ALBUM, position++));
                            owner.viewState.tabs.add(new FurnitureTabsAdapter.TabItem(FurnitureDescTabs.DIVIDER, position++));
                        }
                    } else if (tab == FurnitureDescTabs.ServerTabs.DETAILS) {
                        // DETAILS adds one item with no condition, e.g. at position 3 it takes 3
                        // and position becomes 4.
                        owner.viewState.tabs.add(new FurnitureTabsAdapter.TabItem(FurnitureDescTabs.DETAILS, position++));
                    } else if (tab == FurnitureDescTabs.ServerTabs.DESCRIPTION) {
                        // The description group adds up to two items and then a divider:
                        // DETAILS_MORE when at least one detail exists, and FULL_DESC when there
                        // is a description or a collection. With neither, only the divider is
                        // added.
                        if (furniture.detailsCount() > 0) {
                            owner.viewState.tabs.add(new FurnitureTabsAdapter.TabItem(FurnitureDescTabs.DETAILS_MORE, position++));
                        }
                        if (configuration.furniture().description() != null || configuration.hasCollection()) {
                            owner.viewState.tabs.add(new FurnitureTabsAdapter.TabItem(FurnitureDescTabs.FULL_DESC, position++));
                        }
                        owner.viewState.tabs.add(new FurnitureTabsAdapter.TabItem(FurnitureDescTabs.DIVIDER, position++));
                    } else if (tab == FurnitureDescTabs.ServerTabs.PHOTO) {
                        // PHOTO adds no tab item and leaves position unchanged; it only sets the
                        // main photo flag, which this code never sets back to false.
                        if (furniture.mainPhoto() != null) {
                            owner.viewState.hasMainPhoto = true;
                        }
                    } else {
                        BaseActivity activity = owner.baseActivity;
                        Objects.requireNonNull(activity);
                        // An unrecognised tab shows an error message on the activity, adds nothing
                        // and lets the loop continue with the next tab.
                        activity.showError(ErrorBuilder.factory.of(new IllegalArgumentException("ServerTab not handled : " + tab)).error.getMessage());
                    }
                }
                // Observers are notified only after the whole list is built, e.g. server tabs
                // [DETAILS, ALBUM] with an album give DIVIDER 0, ALBUM 1, DIVIDER 2, DETAILS 3.
                for (ConfigurationView view : owner.observers.items) {
                    view.onConfigurationLoaded();
                }
                return;
        }
    }

    public ConfigurationTabsConsumer(ProjectConfigPresenter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}

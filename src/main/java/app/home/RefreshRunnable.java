package app.home;

import java.util.Objects;

import io.reactivex.rxjava3.functions.Action;

/**
 * Both kinds do the same thing and just call refresh on the fragment; kind only tells instances
 * apart.
 */
public final class RefreshRunnable implements Action {
    public final int kind;
    public final CatalogFragment owner;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                CatalogFragment catalogFragment = owner;
                Objects.requireNonNull(catalogFragment, "this$0");
                catalogFragment.refresh();
                return;
            default:
                CatalogFragment catalogFragment2 = owner;
                Objects.requireNonNull(catalogFragment2, "this$0");
                catalogFragment2.refresh();
                return;
        }
    }

    public RefreshRunnable(CatalogFragment catalogFragment, int i) {
        this.kind = i;
        this.owner = catalogFragment;
    }
}

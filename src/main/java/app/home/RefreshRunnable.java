/*
 * Calls refresh on a CatalogFragment when run as an RxJava Action; both kinds do exactly the same
 * thing, so kind has no effect on the result.
 */
package app.home;

import io.reactivex.rxjava3.functions.Action;

public final class RefreshRunnable implements Action {
    public final int kind;
    public final CatalogFragment owner;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.refresh();
                return;
            default:
                owner.refresh();
                return;
        }
    }

    public RefreshRunnable(CatalogFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}

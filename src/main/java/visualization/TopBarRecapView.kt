/*
 * Wraps the 3D view's top bar: it looks up the title, price, label and banner views once and keeps
 * the flags that callers read and set to track what shows. Show and hide changes become
 * ViewAnimator animations. Callers pass the previous and the new visibility to updateBanner or
 * animateChange, so an animation plays only on a real change, while the final visibility is set on
 * every call. setPrice only stores the value, and setPriceText and updatePriceLabel write the text
 * views separately.
 */
package visualization

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.startup.AnimationMode
import app.startup.AnimationType
import app.startup.ViewAnimator
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.math.BigDecimal

/**
 * The top bar of the 3D view: the title, the price and the recap banner.
 */
class TopBarRecapView(private val root: View) {
    /**
     * Each entry holds a string resource id, which updatePriceLabel resolves against the root's
     * context.
     */
    enum class PriceLabel(val text: Int) {
        INDICATIVE_PRICE_VARIANTS(R.string.indicative_price_variants),
        INDICATIVE_PRICE_SIMPLE(R.string.indicated_price)
    }

    val recapRecycler: RecyclerView = root.findViewById(R.id.visualization_top_bar_recap)
    val bannerContainer: View = root.findViewById(R.id.visualization_top_bar_banner_container)
    val priceContainer: View = root.findViewById(R.id.visualization_top_bar_price_container)
    val titleContainer: View = root.findViewById(R.id.visualization_top_bar_title_container)
    private val titleView: TextView = root.findViewById(R.id.visualization_top_bar_title)
    private val priceView: TextView = root.findViewById(R.id.visualization_top_bar_price)
    private val priceLabelView: TextView = root.findViewById(R.id.visualization_top_bar_price_label)

    val summaryEnabled = true
    val priceEnabled = true
    var priceLabel: PriceLabel? = null
    var bannerDisplayed = false
    var collapsed = false
    var priceDisplayed = false
    var titleDisplayed = false
    val showTransition = AnimationType.EXPAND_HEIGHT
    val hideTransition = AnimationType.COLLAPSE_HEIGHT
    val fadeTransition = AnimationType.ALPHA_IN

    /**
     * The price shown, with its catalog; null when none shows.
     */
    var price: BigDecimal? = null
        private set

    fun updatePriceLabel() {
        // A null priceLabel sets the label text to null instead of leaving the previous label in
        // place.
        priceLabelView.text = priceLabel?.let { root.context.getString(it.text) }
    }

    fun updateLayout() {
        root.requestLayout()
    }

    fun setVisible(visible: Boolean, mode: AnimationMode) {
        ViewAnimator.FACTORY.create(root, if (visible) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT).setMode(mode).start()
    }

    /**
     * The banner returned is the recap list itself, not bannerContainer.
     */
    fun bannerView(): View = recapRecycler

    fun collapseIndicator(): View = root.findViewById(R.id.visualization_top_bar_collapse_indicator)

    /**
     * Shows or hides the banner when that changes; gives whether it shows.
     */
    fun updateBanner(shown: Boolean, show: Boolean, view: View, showTransition: AnimationType, hideTransition: AnimationType): Boolean {
        // The transition plays only on a change. With shown=false and show=true, showTransition
        // plays; with shown=true and show=true, nothing plays but VISIBLE is still set, so
        // repeated calls leave the view as it is.
        if (shown != show) {
            ViewAnimator.FACTORY.create(view, if (show) showTransition else hideTransition).start()
        }
        view.visibility = if (show) View.VISIBLE else View.GONE
        return show
    }

    fun onCollapseAnimationEnd(collapsed: Boolean) {
        // At 180 degrees the indicator is flipped while collapsed; each call then creates and
        // starts a new fade-in on it.
        collapseIndicator().rotation = if (collapsed) 180f else 0f
        ViewAnimator.FACTORY.create(collapseIndicator(), AnimationType.ALPHA_IN).start()
    }

    fun setPrice(catalog: Catalog?, price: BigDecimal?) {
        this.price = price
    }

    fun setPriceText(text: String?) {
        priceView.text = text
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * Applies change, fading the container in or out when it shows or hides.
     */
    fun animateChange(old: Boolean, new: Boolean, container: View, showTransition: AnimationType, hideTransition: AnimationType, change: () -> Unit) {
        // change runs first, before any animation or visibility update, and it runs even when old
        // equals new.
        change()
        if (old != new) {
            ViewAnimator.FACTORY.create(container, if (new) showTransition else AnimationType.ALPHA_OUT).start()
        }
        // GONE rather than INVISIBLE, so a hidden container takes no space; this is set right
        // after the animation is started.
        container.visibility = if (new) View.VISIBLE else View.GONE
    }
}

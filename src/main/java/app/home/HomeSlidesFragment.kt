/*
 * Lists home screen slide titles in a RecyclerView. Each load empties the adapter and fetches
 * slides off the main thread. It adds them one by one on the main thread and refreshes the list
 * when the stream completes. The first load starts in onCreate and later ones come through reload,
 * each with its own error handler.
 */
package app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.views.BaseViewHolder
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import server.CatalogServer

/**
 * The slides of the home screen.
 */
class HomeSlidesFragment : BaseFragment<BaseViewHolder>() {
    val slides = SlidesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading starts before the view exists; slides gather in the adapter, which onCreateView
        // attaches later.
        load(ShowErrorFromSecondaryMapper(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = slides
        }

    /**
     * Loads the slides again, as the drawer's home item asks.
     */
    fun reload() {
        load(ShowErrorFromTertiaryMapper(this))
    }

    private fun load(onError: (Throwable) -> Unit) {
        // Clearing and notifying first empties the shown list before new slides arrive.
        slides.slides.clear()
        slides.notifyDataSetChanged()
        val context = requireContext().applicationContext
        subscriptions.subscribe("HomeSlides") {
            // flatMapIterable splits the fetched list into single slides for AddHomeSlideToList;
            // the completion callback notifies the adapter once all have been delivered.
            Observable.fromCallable { CatalogServer.homeSlides(context) }
                .flatMapIterable { it }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AddHomeSlideToList(this), onError) { slides.notifyDataSetChanged() }
        }
    }

    class SlidesAdapter : RecyclerView.Adapter<SlidesAdapter.SlideHolder>() {
        val slides: MutableList<HomeSlide> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SlideHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_slide, parent, false))

        override fun onBindViewHolder(holder: SlideHolder, position: Int) {
            // Only the slide's title is bound.
            holder.title.text = slides[position].title
        }

        override fun getItemCount() = slides.size

        class SlideHolder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.item_home_slide_title)
        }
    }
}

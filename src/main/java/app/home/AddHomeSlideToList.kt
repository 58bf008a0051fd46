/*
 * Callback that appends each HomeSlide it is handed to the end of the owner's slides.slides list.
 */
package app.home

import com.talrerel.osmose.core.model.objects.server.HomeSlide

class AddHomeSlideToList(private val owner: HomeSlidesFragment) : Function1<HomeSlide, Unit> {
    override fun invoke(it: HomeSlide) {
        owner.slides.slides.add(it)
    }
}

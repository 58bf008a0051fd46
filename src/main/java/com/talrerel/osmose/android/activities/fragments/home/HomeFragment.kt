/*
 * The home screen, with two buttons that each open a panel over a dimmed background. The displayed
 * field records which panel is open and drives three things: the toggles, the state saved across
 * recreation, and whether the back callback is enabled. As a result, back is intercepted only
 * while a panel is open. When the view is created, the panels and the dim are hidden instantly,
 * and then any saved panel reopens without animation.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import app.home.HomeSlidesFragment
import app.startup.AnimationMode
import com.talrerel.osmose.android.interfaces.controllers.Controller.Destination
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.pergosolar.R
import ui.home.HomeButtonsController
import ui.home.HomeButtonsController.Companion.HOME_FRAGMENT_NAVIGATION_STATE_TAG
import ui.home.HomeButtonsController.HomeState

/**
 * The home screen: the primary and secondary buttons each open their panel over a dim, and back
 * closes it.
 */
class HomeFragment : Fragment(R.layout.fragment_home), HomeController {
    override val destination = Destination.HOME

    private var buttons: HomeButtonsController? = null

    /**
     * The panel shown, kept here for the toggles and the saved state.
     */
    private var displayed = HomeState.DEFAULT_STATE

    /**
     * Starts disabled, and setDisplayed enables it only while a panel is open, so otherwise back
     * goes to the activity.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            buttons?.dismissDisplayedPanel(AnimationMode.ANIMATE)
            setDisplayed(HomeState.DEFAULT_STATE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looking up the tag first keeps the slides from being added twice when the child fragment
        // survives a view rebuild. commitNow makes the fragment present immediately.
        if (childFragmentManager.findFragmentByTag(SLIDES_TAG) == null) {
            childFragmentManager.beginTransaction().add(R.id.fragment_home_slides, HomeSlidesFragment(), SLIDES_TAG).commitNow()
        }
        val controller = HomeButtonsController(view)
        buttons = controller
        // Bound to the view lifecycle, so the callback is removed with the view and is not stacked
        // when the view is rebuilt.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        controller.hidePrimary(AnimationMode.INSTANT)
        controller.hideSecondary(AnimationMode.INSTANT)
        controller.fadeDim(false, AnimationMode.INSTANT)
        val saved = savedInstanceState?.getSerializable(HOME_FRAGMENT_NAVIGATION_STATE_TAG) as HomeState?
        setDisplayed(HomeState.DEFAULT_STATE)
        show(saved ?: HomeState.DEFAULT_STATE, AnimationMode.INSTANT)
        controller.primaryButton.setOnClickListener { toggle(HomeState.DISPLAY_PRIMARY) }
        controller.secondaryButton.setOnClickListener { toggle(HomeState.DISPLAY_SECONDARY) }
        // Tapping the dim calls toggle with the open panel, so wasShown is true and the panel only
        // closes.
        controller.dimView.setOnClickListener { toggle(displayed) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(HOME_FRAGMENT_NAVIGATION_STATE_TAG, displayed)
    }

    override fun onDestroyView() {
        // Without a controller, show() does nothing and toggle only resets the state until the
        // view is rebuilt.
        buttons = null
        super.onDestroyView()
    }

    /**
     * Builds the screen again.
     */
    override fun reload() {
        // Detaching and then attaching with commitNow rebuilds the view in place, which runs
        // onViewCreated again.
        parentFragmentManager.beginTransaction().detach(this).commitNow()
        parentFragmentManager.beginTransaction().attach(this).commitNow()
        (childFragmentManager.findFragmentByTag(SLIDES_TAG) as HomeSlidesFragment?)?.reload()
    }

    /**
     * Closes the panel shown, and opens the given one unless it was the one shown.
     */
    private fun toggle(panel: HomeState) {
        // For example, with the primary panel open, tapping primary gives wasShown true, so the
        // panel closes and stays closed. Tapping secondary closes primary and then opens
        // secondary.
        val wasShown = displayed == panel
        buttons?.dismissDisplayedPanel(AnimationMode.ANIMATE)
        setDisplayed(HomeState.DEFAULT_STATE)
        if (!wasShown) {
            show(panel, AnimationMode.ANIMATE)
        }
    }

    private fun show(panel: HomeState, mode: AnimationMode) {
        // With no view there is nothing to show, and displayed keeps its reset value.
        val controller = buttons ?: return
        when (panel) {
            HomeState.DISPLAY_PRIMARY -> controller.showPrimary(mode)
            HomeState.DISPLAY_SECONDARY -> controller.showSecondary(mode)
            // The default state opens nothing, so the dim is not faded in and displayed stays
            // unchanged.
            HomeState.DEFAULT_STATE -> return
        }
        controller.fadeDim(true, mode)
        setDisplayed(panel)
    }

    private fun setDisplayed(panel: HomeState) {
        displayed = panel
        // Keeps back enabled exactly while a panel is open.
        backCallback.isEnabled = panel != HomeState.DEFAULT_STATE
    }

    companion object {
        private const val SLIDES_TAG = "HomeSlides"
    }
}

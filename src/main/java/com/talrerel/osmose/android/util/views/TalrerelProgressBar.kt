/*
 * Progress bar that animates changes to primary and secondary progress with ValueAnimators instead
 * of jumping. The duration of each animation is worked out from the size of the step and the time
 * since the previous update. Each animator is created lazily and writes its frames through the
 * superclass setter, which bypasses the animated override. setAnimationEnabled(false) cancels
 * running animations and makes later values apply at once.
 */
package com.talrerel.osmose.android.util.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar

class TalrerelProgressBar(context: Context, attrs: AttributeSet) : ProgressBar(context, attrs) {

	companion object {
		val interpolator = AccelerateDecelerateInterpolator()

		/**
		 * Example with max 100: progress moves from 20 to 40, 200 ms after the last update. The
		 * time since the last update stays 200, term = 20*100/100/2 = 10, and 200*10/10 gives 200
		 * ms. A decrease, a gap of 500 ms or more (including the first call, where lastTime is 0),
		 * or a zero step gives 500. Every result is clamped to 50..500.
		 */
		private fun calculate(currentProgress: Int, newProgress: Int, maxProgress: Int, lastTime: Long, now: Long): Long {
			val maxDuration: Long = 500
			if (currentProgress <= newProgress) {
				val timeSinceLastAction: Long = Math.min(Math.max(now - lastTime, 50), maxDuration)
				if (timeSinceLastAction < maxDuration) {
					val termProgressForLast = (newProgress - currentProgress) * 100.0 / maxProgress / 2.0
					return Math.min(
						Math.max((timeSinceLastAction * 10 / Math.max(termProgressForLast, 0.5)).toLong(), 50),
						maxDuration
					)
				}
			}
			return maxDuration
		}
	}

	private var lastProgressTime = 0L
	private var lastSecondaryProgressTime = 0L
	private val progressAnimatorHolder = lazy {
		ValueAnimator.ofInt().apply {
			interpolator = TalrerelProgressBar.interpolator
			duration = 100
			addUpdateListener { animation ->
				super@TalrerelProgressBar.setProgress(animation.animatedValue as Int)
			}
		}
	}
	private val secondaryProgressAnimatorHolder = lazy {
		ValueAnimator.ofInt().apply {
			interpolator = TalrerelProgressBar.interpolator
			duration = 100
			addUpdateListener { animation ->
				super@TalrerelProgressBar.setSecondaryProgress(animation.animatedValue as Int)
			}
		}
	}
	/**
	 * Still false while ProgressBar's constructor runs, because init has not set it yet. Any
	 * setProgress call made then goes straight to super without touching the lazy animators.
	 * Nothing in this class sets it back to false.
	 */
	private var animateProgress: Boolean
	private var animationDisabled = false

	init {
		animateProgress = true
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		if (animateProgress) {
			progressAnimator.cancel()
			secondaryProgressAnimator.cancel()
		}
	}

	@Synchronized
	fun setAnimationEnabled(enable: Boolean) {
		animationDisabled = !enable
		if (animationDisabled && animateProgress) {
			progressAnimator.cancel()
			secondaryProgressAnimator.cancel()
		}
	}

	@Synchronized
	override fun setProgress(progress: Int) {
		if (animationDisabled || !animateProgress) {
			super.setProgress(progress)
		} else {
			progressAnimator.cancel()
			// Starts from getProgress(), which after cancel holds the last frame written, so a new
			// target continues from where the bar is currently drawn.
			progressAnimator.setIntValues(getProgress(), progress)
			val now = System.currentTimeMillis()
			progressAnimator.duration = calculate(getProgress(), progress, max, lastProgressTime, now)
			lastProgressTime = now
			progressAnimator.start()
		}
	}

	@Synchronized
	override fun setSecondaryProgress(secondaryProgress: Int) {
		if (animationDisabled || !animateProgress) {
			super.setSecondaryProgress(secondaryProgress)
		} else {
			secondaryProgressAnimator.cancel()
			secondaryProgressAnimator.setIntValues(getSecondaryProgress(), secondaryProgress)
			val now = System.currentTimeMillis()
			secondaryProgressAnimator.duration = calculate(getSecondaryProgress(), secondaryProgress, max, lastSecondaryProgressTime, now)
			lastSecondaryProgressTime = now
			secondaryProgressAnimator.start()
		}
	}

	private val progressAnimator: ValueAnimator
		get() {
			return progressAnimatorHolder.value
		}

	private val secondaryProgressAnimator: ValueAnimator
		get() {
			return secondaryProgressAnimatorHolder.value
		}
}

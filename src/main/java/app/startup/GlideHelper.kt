package app.startup

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
import android.content.res.Resources
import android.os.Build
import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import model.PhotoStyle

/**
 * Helper to write Glide chains.
 */
internal object GlideHelper {
    /**
     * Applies specific styling to the [glideBuilder] given a [PhotoStyle].
     */
    fun <T> applyPhotoStyle(
        glideBuilder: RequestBuilder<T>,
        toStyle: View,
        photoStyle: PhotoStyle,
        showBackgroundColor: Boolean = false,
        @ColorRes backgroundColor: Int = R.color.background
    ): RequestBuilder<T> = when (photoStyle) {
        // FIT_CENTER adds no thumbnail. The view is painted with backgroundColor only when
        // showBackgroundColor is true.
        PhotoStyle.FIT_CENTER -> glideBuilder.also {
            if (showBackgroundColor) toStyle.setBackgroundColor(
                FontUtils.getColorCompat(
                    toStyle.context,
                    backgroundColor
                )
            )
        }
        // Every style other than FIT_CENTER gets the reduced-size thumbnail.
        PhotoStyle.CENTER_CROP -> glideBuilder.withThumbnail()
        else -> glideBuilder.withThumbnail()
    }

    /**
     * Tells whether offline mode is enabled or not.
     */
    fun isOfflineModeAllowed(resources: Resources, canHideOfflineModeFromSettings: Boolean = false) =
        (canHideOfflineModeFromSettings && resources.getBoolean(R.bool.hide_offline_mode_in_settings).not()) ||
        (resources.getBoolean(R.bool.hide_offline_mode) || resources.getBoolean(R.bool.is_public_app)).not()

    /**
     * Tells which [RequestOptions] should be used given a [PhotoStyle].
     */
    fun requestOptionsFor(photoStyle: PhotoStyle): RequestOptions = RequestOptions()
        .let { options ->
            when (photoStyle) {
                PhotoStyle.FIT_CENTER -> options.fitCenter()
                // Styles other than FIT_CENTER fall back to center crop, matching applyPhotoStyle.
                PhotoStyle.CENTER_CROP -> options.centerCrop()
                else -> options.centerCrop()
            }
        }

    /**
     * Lock the orientation of the activity depending on if we're on a tablet or a phone.
     */
    fun lockOrientation(activity: AppCompatActivity, forcePortrait: Boolean = false) {
        // With forcePortrait on API 26 the orientation is left untouched. Otherwise forcePortrait
        // has no effect: tablets still lock to landscape.
        if (!forcePortrait || Build.VERSION.SDK_INT != 26) {
            @Suppress("WrongConstant")
            activity.requestedOrientation = if (activity.resources.getBoolean(R.bool.is_tablet)) {
                SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
        }
    }

    /**
     * Find the correct [PhotoStyle] to a give catalog and category.
     */
    fun photoStyleOf(catalog: Catalog, category: Category?): PhotoStyle =
        category?.photoStyle() ?: catalog.categoryPhotoStyle()

    /**
     * Add a thumbnail to a [RequestBuilder] with a ratio of 0.1.
     * This will load a small version of the image for smoother transitions.
     */
    fun <T> RequestBuilder<T>.withThumbnail(): RequestBuilder<T> =
        thumbnail(clone().run { sizeMultiplier(0.1f) } as RequestBuilder<T>)
}

/**
 * Locks the activity to landscape on tablets and portrait on phones (see GlideHelper.lockOrientation).
 */
fun AppCompatActivity.lockOrientation(forcePortrait: Boolean = false) = GlideHelper.lockOrientation(this, forcePortrait)

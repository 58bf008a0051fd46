/*
 * Sorts known tags by category into fresh suggestion adapters for the customer, login and tag
 * inputs. Custom tags the current project already carries are left out of the tag suggestions. The
 * session login is appended to the login suggestions when no existing tag supplies it.
 */
package app.startup

import android.content.Context
import android.widget.ArrayAdapter

import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import session.UserSession

/**
 * Builds a suggestions list for every field depending on the tag category.
 *
 * @param context used to create the suggestion adapters.
 * @param currentProject current project.
 */
internal class TagAdapterFactory(
  private val context: Context,
  private val currentProject: Project?,
) : (List<LocalTag>) -> Map<FieldKey, ArrayAdapter<String>> {
  /**
   * The returned map always holds exactly the CUSTOMER, LOGIN and TAGS keys, never NAME.
   */
  override fun invoke(tags: List<LocalTag>): MutableMap<FieldKey, ArrayAdapter<String>> {
    val adapters = mutableMapOf<FieldKey, ArrayAdapter<String>>()

    adapters[FieldKey.CUSTOMER] =
      ArrayAdapter(
        context,
        android.R.layout.simple_dropdown_item_1line,
        ArrayList(),
      )
    adapters[FieldKey.LOGIN] =
      ArrayAdapter(
        context,
        android.R.layout.simple_dropdown_item_1line,
        ArrayList(),
      )
    adapters[FieldKey.TAGS] =
      ArrayAdapter(
        context,
        android.R.layout.simple_dropdown_item_1line,
        ArrayList(),
      )

    // With no current project this list is empty, so every custom tag is suggested.
    val projectTagNames =
      currentProject
        ?.tagsOfCategory(LocalTag.ProjectTagCategory.CUSTOM)
        ?.map { it.name() } ?: ArrayList()

    val currentProjectLogin = UserSession.currentLogin()
    // Turns false once a login tag equal to the session login is seen, and starts false when there
    // is no session login.
    var hasCurrentProjectLogin = currentProjectLogin != null
    tags.forEach { tag: LocalTag ->
      when {
        // A custom tag already on the project matches no later branch and is dropped.
        tag.category() == LocalTag.ProjectTagCategory.CUSTOM.dbValue && !projectTagNames.contains(
          tag.name(),
        ) -> {
          adapters[FieldKey.TAGS]!!.add(tag.name())
        }
        tag.category() == LocalTag.ProjectTagCategory.CUSTOMER_NAME.dbValue -> {
          adapters[FieldKey.CUSTOMER]!!.add(tag.name())
        }
        tag.category() == LocalTag.ProjectTagCategory.USER_LOGIN.dbValue -> {
          if (hasCurrentProjectLogin && tag.name() == currentProjectLogin) {
            hasCurrentProjectLogin = false
          }
          adapters[FieldKey.LOGIN]!!.add(tag.name())
        }
      }
    }
    // Example: with session login "a" and login tags "b" and "c", the suggestions are b, c, a.
    if (hasCurrentProjectLogin) {
      adapters[FieldKey.LOGIN]!!.add(currentProjectLogin)
    }

    return adapters
  }
}

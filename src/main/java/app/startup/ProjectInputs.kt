package app.startup

import android.content.Context
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.annotation.StringRes

import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import session.UserSession
import subscriptions.Subscriptions
import app.util.ValuePair
import views.ErrorView
import widgets.InputRow

/**
 * Sets up the project input fields (name, customer and login) and attaches the focus listeners.
 *
 * @param project the edited project.
 * @param inputs the form input views.
 * @param container parent view used to add inputs..
 * @param isNewProject if true, the current user login [UserSession.currentLogin] will be prefilled.
 * @param focusListeners to be notified for focus change of the inputs.
 */
fun setupFields(
  project: Project,
  inputs: MutableMap<FieldKey, EditText>,
  container: ViewGroup,
  isNewProject: Boolean,
  vararg focusListeners: View.OnFocusChangeListener,
) {
  val enableCustomerField =
    container.resources.getBoolean(R.bool.enable_project_customer_field)
  createField(
    FieldKey.NAME,
    project,
    inputs,
    container,
    isNewProject,
    *focusListeners,
  )
  // NAME only offers a "next" action when more fields follow it; otherwise it keeps its default
  // action.
  if (enableCustomerField) {
    inputs[FieldKey.NAME]!!.imeOptions = EditorInfo.IME_ACTION_NEXT
  }
  // Fields are appended to the container, so call order sets screen order: name, customer, login.
  if (enableCustomerField) {
    createField(
      FieldKey.CUSTOMER,
      project,
      inputs,
      container,
      isNewProject,
      *focusListeners,
    )
    // LOGIN keeps the default action because it is the last field.
    inputs[FieldKey.CUSTOMER]!!.imeOptions = EditorInfo.IME_ACTION_NEXT
    createField(
      FieldKey.LOGIN,
      project,
      inputs,
      container,
      isNewProject,
      *focusListeners,
    )
  }
}

/**
 * Subscribes the tag suggestions list.
 *
 * @param subscriptions project subscriptions.
 * @param context Android context.
 * @param project current project.
 * @param inputs edit text inputs.
 * @param tagSuggestionsConsumer receives the tag suggestions.
 */
fun subscribeTagSuggestions(
  subscriptions: Subscriptions,
  context: Context,
  project: Project,
  inputs: MutableMap<FieldKey, EditText>,
  tagSuggestionsConsumer: ErrorView,
) {
  // ProjectTagSync gets the same inputs map, so it sees only the fields setupFields created.
  subscriptions.subscribe(
    SubscriptionTopic.TAGS_SUGGESTIONS,
    ProjectTagSync(
      context,
      project,
      inputs,
      tagSuggestionsConsumer,
    ),
  )
}

/**
 * Creates an input field base on the given [type].
 *
 * @param type field type.
 * @param project used to display existing tags.
 * @param inputs form inputs to keep a reference of created inputs.
 * @param container parent view of the input.
 * @param isCreatingNewProject if true and the project has no login, the current user login
 *   [UserSession.currentLogin] will be prefilled.
 * @param focusListeners listeners to attach to created inputs.
 */
fun createField(
  type: FieldKey,
  project: Project,
  inputs: MutableMap<FieldKey, EditText>,
  container: ViewGroup,
  isCreatingNewProject: Boolean,
  vararg focusListeners: View.OnFocusChangeListener,
) {
  // Only NAME, CUSTOMER and LOGIN have a label and default; TAGS or any other key throws.
  val (@StringRes fieldName: Int, defaultText: String?) =
    when (type) {
      FieldKey.NAME -> R.string.name to project.name()
      FieldKey.CUSTOMER ->
        R.string.customer to
          project
            .firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME)
            ?.name()
            .orEmpty()
      // An existing login tag wins. The session login is prefilled only for a new project.
      // Otherwise the field starts empty.
      FieldKey.LOGIN ->
        R.string.seller to
          (
            project
              .firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN)
              ?.name()
              ?: if (isCreatingNewProject) UserSession.currentLogin() else null
          ).orEmpty()
      else -> throw IllegalArgumentException("Unsuported input type : $type")
    }

  val viewBuilder =
    InputRow.create(
      container,
      container.context.s(
        fieldName,
      ),
      null,
      *focusListeners,
    )
  if (type == FieldKey.LOGIN) {
    viewBuilder.input().inputType =
      android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
  }

  viewBuilder.input().setText(defaultText)
  // The filter is set after setText, so a prefilled value over 50 characters is not cut. The limit
  // applies to later edits.
  viewBuilder.input().filters = arrayOf(InputFilter.LengthFilter(50))
  // The lookups with !! in setupFields depend on this entry being stored before they run.
  inputs[type] = viewBuilder.input()
  container.addView(viewBuilder.root())
}

/**
 * Based on the provided type, creates a tag with its value at
 * [LocalTag.ProjectTagCategory.CUSTOMER_NAME] or [LocalTag.ProjectTagCategory.USER_LOGIN].
 *
 * @param inputs form inputs.
 * @param expectedType customer or login type.
 * @param project project to be updated.
 */
fun saveTag(
  inputs: Map<FieldKey, EditText>,
  expectedType: FieldKey,
  project: Project,
) {
  val projectInputCategory: LocalTag.ProjectTagCategory =
    when (expectedType) {
      FieldKey.CUSTOMER -> LocalTag.ProjectTagCategory.CUSTOMER_NAME
      FieldKey.LOGIN -> LocalTag.ProjectTagCategory.USER_LOGIN
      else -> throw IllegalArgumentException("Unsuported project input : $expectedType")
    }

  val result =
    resolveTagChange(
      inputs = inputs,
      type = expectedType,
      category = projectInputCategory,
      project = project,
    )
  if (result.first) {
    // result.second is null when the field was emptied.
    project.replaceUniqueTagOfCategory(result.second, projectInputCategory)
  }
}

/**
 * Finds the input text and prepares a new project tag based on the found text. Returns whether
 * the current tag should be replaced and the updated tag.
 *
 * @param inputs form inputs.
 * @param type field input type.
 * @param category indicates where to put the project tag.
 * @param project project to update.
 * @return true, the current project tag should be replaced and return the new project tag.
 */
fun resolveTagChange(
  inputs: Map<FieldKey, EditText>,
  type: FieldKey,
  category: LocalTag.ProjectTagCategory,
  project: Project,
): ValuePair<Boolean, LocalTag?> {
  // A field that was never created (customer flag off) means no change, and the current tag is
  // kept.
  val field = inputs[type] ?: return ValuePair(false, project.firstTagOfCategory(category))

  val tagName = field.text.toString()
  val currentTag = project.firstTagOfCategory(category)
  val newTag =
    if (tagName.isEmpty()) {
      null
    } else {
      // Reusing the current tag when the name is unchanged makes the comparison below report no
      // change.
      if (currentTag == null || currentTag.name() != tagName) {
        LocalTag(tagName, category.dbValue)
      } else {
        currentTag
      }
    }

  // Current "Acme" with text "Acme" gives (false, current). Text "" gives (true, null). No tag and
  // no text gives (false, null).
  return ValuePair(currentTag != newTag, newTag)
}

/** Supported input field type on the project edition. */
enum class FieldKey {
  CUSTOMER,
  LOGIN,
  NAME,
  TAGS,
}

/** Subscription keys. */
enum class SubscriptionTopic {
  TAGS_SUGGESTIONS,
}

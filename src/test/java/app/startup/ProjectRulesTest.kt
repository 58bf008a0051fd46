/*
 * Robolectric tests cover project form helpers: resolving a tag change from edit fields, building
 * a field for a key, tag suggestion adapters, loading projects by id, sending an email with
 * attachments, and the contract for creating a zip document. The shared Project fixture has a
 * customer-name tag and a custom tag, so the tests can compare inputs against existing tags. Views
 * are built on a themed wrapper around the application rather than inside an activity, except
 * where an intent has to be started.
 */
package app.startup

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.view.ContextThemeWrapper
import android.widget.EditText
import android.widget.LinearLayout
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory
import com.talrerel.osmose.core.model.objects.runtime.Project
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storage.Database
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProjectRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Views created outside an activity take their theme from this wrapper.
     */
    private val context = ContextThemeWrapper(app, R.style.AppTheme)
    private val project = Project("Garden").apply {
        tags.add(LocalTag("Acme", ProjectTagCategory.CUSTOMER_NAME.dbValue))
        tags.add(LocalTag("shade", ProjectTagCategory.CUSTOM.dbValue))
    }

    private fun input(text: String) = EditText(context).apply { setText(text) }

    @Test
    fun tagChangesAreResolvedFromTheInputs() {
        // resolveTagChange returns a pair of (changed, tag). The same text "Acme" gives false and
        // the same tag object; an empty input gives true and null; no field for the key gives
        // false and keeps the current tag.
        val current = project.firstTagOfCategory(ProjectTagCategory.CUSTOMER_NAME)
        val unchanged = resolveTagChange(mapOf(FieldKey.CUSTOMER to input("Acme")), FieldKey.CUSTOMER, ProjectTagCategory.CUSTOMER_NAME, project)
        assertEquals(false, unchanged.first)
        assertSame(current, unchanged.second)
        val emptied = resolveTagChange(mapOf(FieldKey.CUSTOMER to input("")), FieldKey.CUSTOMER, ProjectTagCategory.CUSTOMER_NAME, project)
        assertEquals(true to null, emptied.first to emptied.second)
        val noField = resolveTagChange(emptyMap(), FieldKey.CUSTOMER, ProjectTagCategory.CUSTOMER_NAME, project)
        assertEquals(false, noField.first)
        assertSame(current, noField.second)
    }

    @Test
    fun fieldsAreCreatedByKind() {
        val inputs = HashMap<FieldKey, EditText>()
        val container = LinearLayout(context)
        createField(FieldKey.LOGIN, project, inputs, container, false)
        // The LOGIN field gets the text class with the email-address variation.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, inputs.getValue(FieldKey.LOGIN).inputType)
        try {
            // TAGS must be refused with IllegalArgumentException. If createField returns normally,
            // the AssertionError escapes the catch and fails the test.
            createField(FieldKey.TAGS, project, inputs, container, false)
            throw AssertionError("TAGS has no field")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun suggestionsLeaveOutTheProjectsOwnTags() {
        // The factory returns adapters by FieldKey. "shade" is already on the project, so only
        // "sun" is offered as a keyword.
        val adapters = TagAdapterFactory(context, project)(
            listOf(LocalTag("shade", ProjectTagCategory.CUSTOM.dbValue), LocalTag("sun", ProjectTagCategory.CUSTOM.dbValue))
        )
        val keywords = adapters.getValue(FieldKey.TAGS)
        assertEquals(listOf("sun"), (0 until keywords.count).map { keywords.getItem(it) })
    }

    @Test
    fun projectIdsLoadWhenAllAreStored() {
        // Saving must give the project an id, because project.id is read with !! right after.
        Database.instance.projects().save(project)
        val results = ArrayList<Boolean>()
        ProjectIdsLoader(arrayListOf(project.id!!), { results.add(it) }, {})()
        // The second list adds an id the test never saved, so this loader reports false while the
        // first one reports true.
        ProjectIdsLoader(arrayListOf(project.id!!, 999L), { results.add(it) }, {})()
        assertEquals(listOf(true, false), results)
    }

    @Test
    fun emailsCarryTheAddressAndTheFiles() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val file = File(activity.filesDir, "plan.zip").apply { writeText("zip") }
        var sent = false
        // The intent must carry the address in EXTRA_EMAIL and the file as a content URI in
        // EXTRA_STREAM, and onSent must be called.
        EmailShareSender.sendEmail(activity, email = "ann@example.com", files = listOf(file), onSent = { sent = true })
        val intent = shadowOf(activity).nextStartedActivity
        assertTrue(sent)
        assertArrayEquals(arrayOf("ann@example.com"), intent.getStringArrayExtra(Intent.EXTRA_EMAIL))
        val streams = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(listOf("content"), streams.map { it.scheme })

        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent, so sendEmail must report the error through onError and never call
        // onSent.
        shadowOf(app).checkActivities(true)
        var error: ActivityNotFoundException? = null
        EmailShareSender.sendEmail(activity, email = "ann@example.com", onSent = { throw AssertionError() }, onError = { error = it })
        assertTrue(error != null)
    }

    @Test
    fun theZipContractAsksForADocumentAndGivesTheFileBack() {
        val contract = ZipCreateDocumentContract()
        val file = File("plan.zip")
        // The title is the file name without its extension, and the MIME type is application/zip.
        val intent = contract.createIntent(app, file)
        assertEquals("plan", intent.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals("application/zip", intent.type)
        val uri = Uri.parse("content://documents/plan.zip")
        // parseResult gives back the File that was passed to createIntent, so the contract keeps
        // it between the two calls and createIntent must come first. A cancelled result gives
        // null.
        assertEquals(file to uri, contract.parseResult(Activity.RESULT_OK, Intent().setData(uri)))
        assertNull(contract.parseResult(Activity.RESULT_CANCELED, null))
    }
}

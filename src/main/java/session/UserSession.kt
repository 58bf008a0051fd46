package session

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings

/**
 * The signed-in user.
 */
object UserSession {
    /**
     * The current user's mail, or null when nobody is signed in.
     */
    fun currentLogin(): String? = Model.instance().text(Strings.CREDENTIALS_CURRENT_MAIL).ifEmpty { null }
}

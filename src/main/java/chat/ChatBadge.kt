package chat

/**
 * The chat button's badge; plain, since no chat service runs here.
 */
class ChatBadge private constructor() {
    companion object {
        fun create() = ChatBadge()
    }
}

// Stand-in for the chat UI library com.zendelin.chatuiku (the maker's own, not to be had): one
// chat message, its text, time (ms since the epoch) and whether it was sent or received.
package com.zendelin.chatuiku

class ChatMessage(val message: String, val timestamp: Long, val direction: MessageDirection) {
    enum class MessageDirection { SENT, RECEIVED }
}

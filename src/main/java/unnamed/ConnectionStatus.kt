/*
 * Groups two enums; the connection service and the chat screen read State.
 */
package unnamed

/**
 * States of the XMPP connection kept in RoosterConnectionService.connectionState.
 */
class ConnectionStatus {
    enum class State { CONNECTED, DISCONNECTED }

    enum class LoggedInState { LOGGED_IN }
}

package unnamed

/**
 * States of the TV pairing screen: waiting for the phone to approve the QR, digits being typed,
 * a code being checked, a code refused, the server out of reach.
 */
enum class PairStatus { WAITING, TYPING, CHECKING, BAD, OFFLINE }

/** The same states under the name the pairing session uses. */
typealias PairingState = PairStatus

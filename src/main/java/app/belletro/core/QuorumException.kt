package app.belletro.core

/** Thrown by [Quorum] operations. [message] is the plain-language [QuorumError]
 * message; [error] carries the typed case.
 */
class QuorumException(val error: QuorumError) : Exception(error.message)

package unnamed

/**
 * Holds one non-null operator string in the read-only property operator.
 */
class OperatorWrapper(val operator: String)

typealias Configs = OperatorWrapper

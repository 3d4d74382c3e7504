package unnamed

/**
 * Holds one non-null operator string in the read-only property Operator.
 */
class OperatorWrapper(val Operator: String)

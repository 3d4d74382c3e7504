package unnamed

class OperatorName(val Operator: String)

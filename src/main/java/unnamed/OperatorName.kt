package unnamed

class OperatorName(val operator: String)

typealias CenterNumber = OperatorName

/*
 * Callbacks for list selections; every method has an empty default body, so implementers override
 * only the events they handle.
 */
package unnamed

interface ItemListener {
    fun onDownlineSelected(item: DownlineListItem){

    }

    fun onNothingSelected() {

    }
    fun onPriceSelected(item: ProductPrice){

    }

    fun onTransactionSelected(item: TransactionHistoryItem){

    }

    fun onTransactionDeleted(item: TransactionHistoryItem){

    }

    fun onDepositSelected(item: DepositItem){

    }
}

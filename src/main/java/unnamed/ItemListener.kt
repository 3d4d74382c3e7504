package unnamed

interface ItemListener {
    /**
     * The empty default bodies let an implementer override only the callbacks it needs.
     */
    fun onProductSelected(item: DownlineListItem){

    }

    fun onNothingSelected() {

    }
    fun onPostSelected(item: ProductPrice){

    }

    fun onTransactionSelected(item: TransactionHistoryItem){

    }

    fun onTransactionDeleted(item: TransactionHistoryItem){

    }

    fun onDepositSelected(item: DepositItem){

    }
}

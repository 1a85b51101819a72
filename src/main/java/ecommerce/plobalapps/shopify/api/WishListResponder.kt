/*
 * Sends the wishlist back to the caller through its Messenger as one Message carrying the caller's
 * what code, with the data in a Bundle. Nothing is sent when the messenger is null.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.common.Utility
import plobalapps.android.baselib.model.WishListItem

/**
 * Answers the wishlist: REQUEST_STATUS true, the items under R.string.list, and whether the
 * account screens show out-of-stock products.
 */
class WishListResponder(private val what: Int, private val messenger: Messenger?, private val context: Context,
                        private val items: ArrayList<WishListItem>) {
    fun execute() {
        val data = Bundle()
        data.putBoolean("REQUEST_STATUS", true)
        data.putParcelableArrayList(context.getString(R.string.list), items)
        // The out-of-stock flag is read from Utility for the show_out_of_stock_products_account
        // setting and stored under the shared json key.
        data.putBoolean(context.getString(R.string.json_key_show_out_of_stock_products),
            Utility.getInstance(context).showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_account)))
        messenger?.send(Message.obtain(null, what).apply { setData(data) })
    }
}

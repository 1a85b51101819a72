/*
 * Decides how the checkout held in SDKUtility.checkoutNew should follow the current cart, then
 * passes that decision to CheckoutCreator. It compares four things with the stored checkout: line
 * items, shipping address, checkout attributes and the "note" integration. If nothing is stored,
 * or more than one of these changed, it discards the checkout and creates one with an empty id. If
 * exactly one kind changed, it sends the existing id with an update code. start must run first,
 * because it fills the fields that every private helper reads.
 */
package vika127.android.app.checkout

import android.content.Context
import android.text.TextUtils
import ecommerce.plobalapps.shopify.data.model.Checkout
import ecommerce.plobalapps.shopify.api.CheckoutCreator
import ecommerce.plobalapps.shopify.common.SDKUtility
import plobalapps.android.baselib.callbacks.TaskStatusCallback
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.IntegrationsModel

class CheckoutSyncer {
    private var sdkUtility: SDKUtility? = null
    private var context: Context? = null
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var checkoutAttributes: HashMap<String, String>? = null
    private var taskCallback: TaskStatusCallback? = null
    private var address: AddressModel? = null
    /** The email of the checkout being brought in step; a checkout made anew keeps it. */
    private var email = ""

    fun start(sdkUtility: SDKUtility, context: Context, integrations: java.util.ArrayList<IntegrationsModel>?, checkoutAttributes: HashMap<String, String>?,
              address: AddressModel?, taskCallback: TaskStatusCallback) {
        this.sdkUtility = sdkUtility
        this.context = context
        this.integrations = integrations
        this.checkoutAttributes = checkoutAttributes
        this.address = address
        this.taskCallback = taskCallback

        // With no stored checkout there is nothing to compare, so a new one is created with an
        // empty id and code.
        if (sdkUtility.checkoutNew == null) {
            submitCheckout("", "")
        } else {
            dispatchUpdate()
        }

    }

    private fun dispatchUpdate() {
        // Read before any branch below sets checkoutNew to null, so the email survives into the
        // recreated checkout.
        email = sdkUtility?.checkoutNew?.email ?: ""
        //check line item updated or address or checkout attributes or note
        val isLineItemsUpdated = lineItemsChanged()
        var isAddressUpdated = false
        if (address != null) {
            isAddressUpdated = addressChanged(sdkUtility?.checkoutNew?.shippingAddress, address)
        }
        val isAttrUpdated = attributesChanged(sdkUtility?.checkoutNew?.customAttributes, checkoutAttributes)
        val isNoteUpdated = noteChanged()

        // Two changed areas among line items, address and attributes, or a note change with any
        // other, rebuild from scratch. For example, line items true, address false, attributes
        // true fails the first two tests and recreates at the third.
        if (isLineItemsUpdated && isAddressUpdated) {
            sdkUtility?.checkoutNew = null
            submitCheckout("", "")
        } else if (isAttrUpdated && isAddressUpdated) {
            sdkUtility?. checkoutNew = null
            submitCheckout("", "")
        } else if (isLineItemsUpdated && isAttrUpdated) {
            sdkUtility?.checkoutNew = null
            submitCheckout("", "")
        } else if (isNoteUpdated && (isLineItemsUpdated || isAttrUpdated || isAddressUpdated)) {
            sdkUtility?.checkoutNew = null
            submitCheckout("", "")
        } else if (isLineItemsUpdated || isAddressUpdated) {
            val lineItemUpdates: String
            lineItemUpdates = if (isLineItemsUpdated) "Y" else "N"
            sdkUtility?.checkoutNew?.let {
                submitCheckout(it.id, lineItemUpdates)
            }

        } else if (isAttrUpdated && isNoteUpdated) {
            sdkUtility?.checkoutNew?.let {
                submitCheckout(it.id, "ON")
            }

        } else if (isAttrUpdated) {
            sdkUtility?.checkoutNew?.let {
                submitCheckout(it.id, "orderCustom")
            }

        } else if (isNoteUpdated) {
            sdkUtility?.checkoutNew?.let {
                submitCheckout(it.id, "note")
            }

        } else {
            // Nothing differs, so no request is made and the callback reports completion directly.
            taskCallback?.onTaskCompleted("completed")
        }

    }

    private fun submitCheckout(checkoutId: String, updateValue: String) {
        try {
            // An exception thrown while building or running the creator is printed and not passed
            // to the caller.
            CheckoutCreator(-1, null, context, address, email, integrations, checkoutAttributes, checkoutId, updateValue, taskCallback).createCheckout()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Reports a change when the counts differ or when any active item has no checkout item with
     * equal id, quantity and attribute values. A null checkout list fails checkNotNull and is
     * caught, so it also counts as changed. Example: two items each, with one quantity 1 against
     * 2, returns true.
     */
    private fun lineItemsChanged(): Boolean {
        val lineItemsCheckout =
            sdkUtility?.checkoutNew?.lineItems
        var lineItemsActive =
            SDKUtility.CartLineItemList
        try {
            checkNotNull(lineItemsCheckout)
            return if (lineItemsCheckout.size != lineItemsActive.size) {
                true
            } else {
                var isSame: Boolean
                for (item1 in lineItemsActive) {
                    isSame = false
                    // the last checkout item with the same id decides whether this item is unchanged:
                    // the same quantity and the same attribute values
                    for (item2 in lineItemsCheckout) {
                        if (item1.id == item2.id) {
                            isSame = item1.quantity == item2.quantity && HashSet(
                                item1.attributes.values
                            ) == HashSet(
                                item2.attributes.values
                            )
                        }
                    }
                    if (!isSame) {
                        return true
                    }
                }
                false
            }

        } catch (e: Exception) {
            return true
        }
    }

    /**
     * Compares each field with Kotlin's nullable equals, so two nulls count as equal. The field
     * pairs are mobile to phone, pincode to zip and state to province.
     */
    private fun addressChanged(checkoutAddress: Checkout.Address?, addressModel: AddressModel?): Boolean {
        return (!(checkoutAddress?.address1).equals(addressModel?.address1) || !(checkoutAddress?.address2).equals(addressModel?.address2)
                || !(checkoutAddress?.phone).equals(addressModel?.mobile) || !(checkoutAddress?.zip).equals(addressModel?.pincode)
                || !(checkoutAddress?.country).equals(addressModel?.country) || !(checkoutAddress?.province).equals(addressModel?.state)
                || !(checkoutAddress?.city).equals(addressModel?.city))
    }

    private fun attributesChanged(attrCheckout: java.util.HashMap<String, String>?, attrActive: java.util.HashMap<String, String>?): Boolean {
        // An empty checkout map with null active attributes counts as unchanged, and so does any
        // null active map. Otherwise only the value sets are compared, ignoring keys: {a=1}
        // against {b=1} gives false.
        return if (attrCheckout != null && attrCheckout.isEmpty() && attrActive == null) {
            false
        } else {
            (attrActive != null) && HashSet(
                attrCheckout?.values
            ) != HashSet(
                attrActive.values
            )        }
    }

    /**
     * The last "note" integration with a non-empty value wins. With no such note and a null
     * checkout note, the result is false.
     */
    private fun noteChanged(): Boolean {
        var noteActive: String? = null
        this.integrations?.forEach{
            if (TextUtils.equals(it.type, "note")) {
                if (it.getValue().isNotEmpty()) {
                    noteActive = it.getValue()
                }
            }

        }
        var noteCheckout: String? = null
        sdkUtility?.checkoutNew?.let { noteCheckout = it.note }
        return noteActive != noteCheckout
    }

}

package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Messenger;

/**
 * The logged-in customer's details (code 49), read from the shop and kept as SDKUtility's
 * customer; an expired session is answered as such.
 */
public class CustomerDetailsRequest extends CustomerTask {

    public CustomerDetailsRequest(int what, Messenger messenger, Context context) {
        super(what, messenger, context, null);
    }

    public void fetchCustomerDetails() {
        fetchCustomer(accessToken(), CustomerTask::selectDetails, customer -> reply(putDetails(customer, status(true))));
    }
}

/*
 * Fetches the logged-in customer's default address and up to 250 saved addresses in one customer
 * query, turns each Storefront address into an AddressModel, and replies with the list and the
 * default address.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Messenger;

import com.shopify.buy3.Storefront;

import java.util.ArrayList;

import plobalapps.android.baselib.listener.TaskListener;
import plobalapps.android.baselib.model.AddressModel;

/**
 * The logged-in customer's addresses (code 22): all of them under R.string.list and the default
 * one under R.string.address_model, with the request's TAG.
 */
public class AddressListTask extends CustomerTask {

    public AddressListTask(int what, Messenger messenger, Context context, String tag, TaskListener listener) {
        super(what, messenger, context, listener);
        this.tag = tag;
    }

    public void start() {
        // The query asks only for the first 250 address edges. A customer with more addresses gets
        // no further pages.
        fetchCustomer(accessToken(), customer -> customer.defaultAddress(CustomerTask::selectAddress)
                .addresses(arguments -> arguments.first(250),
                        connection -> connection.edges(edge -> edge.node(CustomerTask::selectAddress))), customer -> {
            // The list keeps the order of the edges in the shop's answer.
            ArrayList<AddressModel> addresses = new ArrayList<>();
            for (Storefront.MailingAddressEdge edge : customer.getAddresses().getEdges()) {
                addresses.add(addressModel(edge.getNode()));
            }
            reply(addresses(context, addresses, addressModel(customer.getDefaultAddress())));
        });
    }
}

package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Messenger;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.util.List;

import ecommerce.plobalapps.shopify.R;
import plobalapps.android.baselib.listener.TaskListener;
import plobalapps.android.baselib.model.AddressModel;

/**
 * Adds, updates or deletes the logged-in customer's address of the session (code 22, TAG add,
 * tag_update or delete) in the shop. An added or updated address becomes the customer's default
 * one, as the address the customer checks out with. The answer is the address list, as
 * AddressListTask gives it; a refusal carries the shop's message.
 */
public class DefaultAddressRequestTask extends CustomerTask {
    private final AddressModel address;

    public DefaultAddressRequestTask(int what, Messenger messenger, Context context, AddressModel address, String tag,
                                     TaskListener listener) {
        super(what, messenger, context, listener);
        this.address = address;
        this.tag = tag;
    }

    public void start() {
        String token = accessToken();
        if (tag.equalsIgnoreCase(context.getString(R.string.add))) {
            mutate(mutation -> mutation.customerAddressCreate(token, mailingAddress(),
                    payload -> payload.customerAddress(itsId -> { })
                            .customerUserErrors(Storefront.CustomerUserErrorQuery::message)),
                    data -> saved(token, data.getCustomerAddressCreate().getCustomerUserErrors(),
                            data.getCustomerAddressCreate().getCustomerAddress()));
        } else if (tag.equalsIgnoreCase(context.getString(R.string.tag_update))) {
            mutate(mutation -> mutation.customerAddressUpdate(token, new ID(address.getId()), mailingAddress(),
                    payload -> payload.customerAddress(itsId -> { })
                            .customerUserErrors(Storefront.CustomerUserErrorQuery::message)),
                    data -> saved(token, data.getCustomerAddressUpdate().getCustomerUserErrors(),
                            data.getCustomerAddressUpdate().getCustomerAddress()));
        } else if (tag.equalsIgnoreCase(context.getString(R.string.delete))) {
            mutate(mutation -> mutation.customerAddressDelete(new ID(address.getId()), token,
                    payload -> payload.customerUserErrors(Storefront.CustomerUserErrorQuery::message)), data -> {
                if (accepted(data.getCustomerAddressDelete().getCustomerUserErrors())) {
                    list();
                }
            });
        }
    }

    /** A created or updated address becomes the default one. */
    private void saved(String token, List<Storefront.CustomerUserError> errors, Storefront.MailingAddress saved) {
        if (!accepted(errors)) {
            return;
        }
        ID id = saved.getId();
        address.setId(id.toString());
        mutate(mutation -> mutation.customerDefaultAddressUpdate(token, id,
                payload -> payload.customerUserErrors(Storefront.CustomerUserErrorQuery::message)), data -> {
            if (accepted(data.getCustomerDefaultAddressUpdate().getCustomerUserErrors())) {
                list();
            }
        });
    }

    private void list() {
        new AddressListTask(what, messenger, context, tag, listener).start();
    }

    /** The session's address as the Storefront input: its state is the province, pincode the zip, mobile the phone. */
    private Storefront.MailingAddressInput mailingAddress() {
        return new Storefront.MailingAddressInput()
                .setFirstName(address.getFirst_name())
                .setLastName(address.getLast_name())
                .setCompany(address.getCompany())
                .setAddress1(address.getAddress1())
                .setAddress2(address.getAddress2())
                .setCity(address.getCity())
                .setProvince(address.getState())
                .setCountry(address.getCountry())
                .setZip(address.getPincode())
                .setPhone(address.getMobile());
    }
}

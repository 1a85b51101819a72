package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Messenger;

import com.shopify.buy3.Storefront;

/**
 * Asks the shop to send the password-reset email to the customer's address (code 52); an email
 * of no customer is answered with the shop's message.
 */
public class ForgetPasswordRequest extends CustomerTask {
    private final String email;

    public ForgetPasswordRequest(int what, Messenger messenger, Context context, String email) {
        super(what, messenger, context, null);
        this.email = email;
    }

    public void sendRequest() {
        mutate(mutation -> mutation.customerRecover(email,
                payload -> payload.customerUserErrors(Storefront.CustomerUserErrorQuery::message)), data -> {
            if (accepted(data.getCustomerRecover().getCustomerUserErrors())) {
                reply(status(true));
            }
        });
    }
}

/*
 * Runs the token-renew mutation with the stored access token. On success it stores the renewed
 * token in three ways: inside the stored customer object, as the stored customer token, and as
 * renew days. The customer object is read, updated and written back as Gson JSON, so its other
 * stored fields are kept.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Messenger;

import com.google.gson.Gson;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.customer.CustomerData;

/**
 * Renews the logged-in customer's access token (code 53) and stores the new one with its expiry
 * and renew days; an unknown or expired token is answered with the shop's message.
 */
public class RenewSessionRequest extends CustomerTask {

    public RenewSessionRequest(int what, Messenger messenger, Context context) {
        super(what, messenger, context, null);
    }

    public void sendRequest() {
        mutate(mutation -> mutation.customerAccessTokenRenew(accessToken(), payload -> payload
                .customerAccessToken(token -> token.accessToken().expiresAt())
                .userErrors(Storefront.UserErrorQuery::message)), data -> {
            Storefront.CustomerAccessTokenRenewPayload payload = data.getCustomerAccessTokenRenew();
            // Only the first user error's message is reported, and nothing is stored.
            if (!payload.getUserErrors().isEmpty()) {
                fail(payload.getUserErrors().get(0).getMessage());
                return;
            }
            CustomerData.RenewInfo token = renewInfo(payload.getCustomerAccessToken());
            Gson gson = new Gson();
            Utility utility = Utility.getInstance(context);
            CustomerData customerData = gson.fromJson(utility.getUserDetailsByKey(Utility.CUSTOMEROBJECT), CustomerData.class);
            // With no stored customer object, a new CustomerData holds just the token.
            if (customerData == null) {
                customerData = new CustomerData();
            }
            customerData.token = token;
            utility.storeUserDetailsByKeyValuePair(Utility.CUSTOMEROBJECT, gson.toJson(customerData));
            utility.storeUserDetailsByKeyValuePair(Utility.CUSTOMERTOKEN, gson.toJson(token));
            utility.storeRenewDays(token);
            reply(status(true));
        });
    }
}

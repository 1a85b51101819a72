package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.customer.CustomerData;
import plobalapps.android.baselib.listener.TaskListener;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.utils.AppSession;

/**
 * The base of the customer account's tasks. They call the shop's Storefront API through
 * SDKUtility's GraphClient, with the access token stored for the logged-in customer, and answer
 * the caller's Messenger under the request's what: REQUEST_STATUS, the TAG of the request when
 * the task has one, and for a refusal the API's message under R.string.message. A listener, when
 * one is given, gets the same answer on the main thread.
 */
abstract class CustomerTask {
    protected final int what;
    protected final Messenger messenger;
    protected final Context context;
    protected final TaskListener listener;
    /** The request's TAG, sent back in every answer; null when the request has none. */
    protected String tag;

    CustomerTask(int what, Messenger messenger, Context context, TaskListener listener) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        this.listener = listener;
    }

    /** The access token of the logged-in customer, or "" when nobody is logged in. */
    protected String accessToken() {
        CustomerData.RenewInfo token = new Gson().fromJson(
                Utility.getInstance(context).getUserDetailsByKey(Utility.CUSTOMERTOKEN), CustomerData.RenewInfo.class);
        return token == null || token.accessToken == null ? "" : token.accessToken;
    }

    protected void query(Storefront.QueryRootQueryDefinition definition, Consumer<Storefront.QueryRoot> onData) {
        try {
            enqueue(SDKUtility.graphClient().queryGraph(Storefront.query(Collections.emptyList(), definition)), onData);
        } catch (RuntimeException e) {
            fail(context.getString(R.string.unexpected_error));
        }
    }

    protected void mutate(Storefront.MutationQueryDefinition definition, Consumer<Storefront.Mutation> onData) {
        try {
            enqueue(SDKUtility.graphClient().mutateGraph(Storefront.mutation(definition)), onData);
        } catch (RuntimeException e) {
            fail(context.getString(R.string.unexpected_error));
        }
    }

    /** Hands the answer's data on; GraphQL errors and failed calls are answered as refusals. */
    private <T> void enqueue(GraphCall<T> call, Consumer<T> onData) {
        call.enqueue(new GraphCall.Callback<T>() {
            @Override
            public void onResponse(GraphResponse<T> response) {
                if (response.hasErrors() || response.data() == null) {
                    fail(response.hasErrors() ? TextUtils.join("\n", response.errors())
                            : context.getString(R.string.unexpected_error));
                    return;
                }
                try {
                    onData.accept(response.data());
                } catch (RuntimeException e) {
                    fail(context.getString(R.string.unexpected_error));
                }
            }

            @Override
            public void onFailure(GraphError error) {
                fail(context.getString(R.string.unexpected_error));
            }
        });
    }

    /** True when the API took the call; otherwise answers its first user error and gives false. */
    protected boolean accepted(List<Storefront.CustomerUserError> errors) {
        if (errors != null && !errors.isEmpty()) {
            fail(errors.get(0).getMessage());
            return false;
        }
        return true;
    }

    protected static Bundle status(boolean success) {
        Bundle data = new Bundle();
        data.putBoolean("REQUEST_STATUS", success);
        return data;
    }

    protected void fail(String message) {
        Bundle data = status(false);
        data.putString(context.getString(R.string.message), message);
        reply(data);
    }

    protected void reply(Bundle data) {
        if (tag != null) {
            data.putString("TAG", tag);
        }
        if (messenger != null) {
            Message message = Message.obtain(null, what);
            message.setData(data);
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                // The caller is gone: nobody is left to answer.
            }
        }
        notifyListener(data.getBoolean("REQUEST_STATUS"), data);
    }

    protected void notifyListener(boolean completed, Object result) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (completed) {
                    listener.onTaskCompleted(result);
                } else {
                    listener.onTaskFailed(result);
                }
            });
        }
    }

    /** Selects what the tasks show of a customer: the details and the default address. */
    protected static void selectDetails(Storefront.CustomerQuery customer) {
        customer.email().firstName().lastName().phone().tags().defaultAddress(CustomerTask::selectAddress);
    }

    protected static void selectAddress(Storefront.MailingAddressQuery address) {
        address.firstName().lastName().company().address1().address2().city().province().country().zip().phone();
    }

    /**
     * Asks the shop for the customer of the token, with the fields selection names; an unknown or
     * expired token (the API answers no customer) is answered as an expired session.
     */
    protected void fetchCustomer(String token, Storefront.CustomerQueryDefinition selection,
                                 Consumer<Storefront.Customer> onCustomer) {
        if (TextUtils.isEmpty(token)) {
            fail(context.getString(R.string.session_expired));
            return;
        }
        query(root -> root.customer(token, selection), answer -> {
            if (answer.getCustomer() == null) {
                fail(context.getString(R.string.session_expired));
            } else {
                onCustomer.accept(answer.getCustomer());
            }
        });
    }

    protected static CustomerData.RenewInfo renewInfo(Storefront.CustomerAccessToken accessToken) {
        CustomerData.RenewInfo token = new CustomerData.RenewInfo();
        token.accessToken = accessToken.getAccessToken();
        token.tokenDate = accessToken.getExpiresAt();
        return token;
    }

    /**
     * Logs the customer in: a new access token, then the customer's details. The customer and the
     * token are stored (Utility.storeUserDetails, storeRenewDays), kept as SDKUtility's customer,
     * and the default address becomes the session's address; the answer carries the details.
     */
    protected void logIn(String email, String password, Bundle answer) {
        mutate(mutation -> mutation.customerAccessTokenCreate(new Storefront.CustomerAccessTokenCreateInput(email, password),
                payload -> payload.customerAccessToken(token -> token.accessToken().expiresAt())
                        .customerUserErrors(Storefront.CustomerUserErrorQuery::message)), data -> {
            Storefront.CustomerAccessTokenCreatePayload payload = data.getCustomerAccessTokenCreate();
            if (!accepted(payload.getCustomerUserErrors())) {
                return;
            }
            CustomerData.RenewInfo token = renewInfo(payload.getCustomerAccessToken());
            fetchCustomer(token.accessToken, CustomerTask::selectDetails, customer -> {
                CustomerData customerData = new CustomerData();
                customerData.token = token;
                Utility utility = Utility.getInstance(context);
                utility.storeUserDetails(customer.getId().toString(), null, customer.getEmail(), customer.getFirstName(),
                        customer.getLastName(), TextUtils.join(",", customer.getTags()), customerData);
                utility.storeRenewDays(token);
                AppSession session = AppSession.getInstance(context);
                session.setUserLoggedIn(true);
                session.setAddressModel(addressModel(customer.getDefaultAddress()));
                reply(putDetails(customer, answer));
            });
        });
    }

    /**
     * Keeps the customer as SDKUtility's customer and puts the details into the answer: "ID",
     * R.string.email, "first_name", "last_name" (the register form's ids), "phone", and the
     * default address under R.string.address_model.
     */
    protected Bundle putDetails(Storefront.Customer customer, Bundle answer) {
        Customer loggedIn = new Customer();
        loggedIn.id = customer.getId().toString();
        loggedIn.email = customer.getEmail();
        loggedIn.firstName = customer.getFirstName();
        loggedIn.lastName = customer.getLastName();
        loggedIn.tags = customer.getTags();
        SDKUtility.setCustomer(loggedIn);
        answer.putString("ID", loggedIn.id);
        answer.putString(context.getString(R.string.email), loggedIn.email);
        answer.putString("first_name", loggedIn.firstName);
        answer.putString("last_name", loggedIn.lastName);
        answer.putString("phone", customer.getPhone());
        answer.putParcelable(context.getString(R.string.address_model), addressModel(customer.getDefaultAddress()));
        return answer;
    }

    /** The answer of an address request: the addresses under R.string.list, the default one under R.string.address_model. */
    protected static Bundle addresses(Context context, ArrayList<AddressModel> addresses, AddressModel defaultAddress) {
        Bundle answer = status(true);
        answer.putSerializable(context.getString(R.string.list), addresses);
        answer.putParcelable(context.getString(R.string.address_model), defaultAddress);
        return answer;
    }

    /** A Storefront address as an AddressModel: province is its state, zip its pincode, phone its mobile. */
    protected static AddressModel addressModel(Storefront.MailingAddress address) {
        if (address == null) {
            return null;
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("id", address.getId().toString());
        fields.addProperty("first_name", address.getFirstName());
        fields.addProperty("last_name", address.getLastName());
        fields.addProperty("company", address.getCompany());
        fields.addProperty("address1", address.getAddress1());
        fields.addProperty("address2", address.getAddress2());
        fields.addProperty("city", address.getCity());
        fields.addProperty("state", address.getProvince());
        fields.addProperty("country", address.getCountry());
        fields.addProperty("pincode", address.getZip());
        fields.addProperty("mobile", address.getPhone());
        return new Gson().fromJson(fields, AddressModel.class);
    }
}

package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Messenger;

import com.shopify.buy3.Storefront;

import java.util.ArrayList;
import java.util.HashMap;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.api.form.FormField;
import plobalapps.android.baselib.listener.TaskListener;

/**
 * Registers a customer from the filled register form (code 20: its fields "first_name",
 * "last_name", "email", "password", "phone") and then logs the new customer in; a taken email is
 * answered with the shop's message. Every answer carries TAG R.string.register.
 */
public class RegisterTask extends CustomerTask {
    private final ArrayList<FormField> fields;

    public RegisterTask(int what, Messenger messenger, Context context, ArrayList<FormField> fields,
                        TaskListener listener) {
        super(what, messenger, context, listener);
        this.fields = fields;
        tag = context.getString(R.string.register);
    }

    public void start() {
        HashMap<String, String> values = new HashMap<>();
        for (FormField field : fields) {
            values.put(field.getId(), field.getValue());
        }
        String email = values.get("email");
        String password = values.get("password");
        Storefront.CustomerCreateInput input = new Storefront.CustomerCreateInput(email, password)
                .setFirstName(values.get("first_name"))
                .setLastName(values.get("last_name"))
                .setPhone(values.get("phone"));
        mutate(mutation -> mutation.customerCreate(input,
                payload -> payload.customerUserErrors(Storefront.CustomerUserErrorQuery::message)), data -> {
            if (accepted(data.getCustomerCreate().getCustomerUserErrors())) {
                logIn(email, password, status(true));
            }
        });
    }
}

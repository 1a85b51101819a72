package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Messenger;

import plobalapps.android.baselib.listener.TaskListener;

/**
 * Logs the customer in with email and password (code 8): on success the customer is stored as the
 * logged-in one and the answer carries the details; a wrong password is answered with the shop's
 * message.
 */
public class NativeLoginTask extends CustomerTask {
    private final String email;
    private final String password;

    public NativeLoginTask(int what, Messenger messenger, Context context, String email, String password,
                           TaskListener listener) {
        super(what, messenger, context, listener);
        this.email = email;
        this.password = password;
    }

    public void execute() {
        logIn(email, password, status(true));
    }
}

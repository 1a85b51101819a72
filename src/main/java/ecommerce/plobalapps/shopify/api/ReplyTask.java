package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** A task that answers a library request itself: it replies to replyTo, under what or another code. */
abstract class ReplyTask {
    protected final int what;
    protected final Messenger replyTo;
    protected final Context context;

    ReplyTask(int what, Messenger replyTo, Context context) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
    }

    protected void reply(int code, Bundle data) {
        Message message = Message.obtain(null, code);
        message.setData(data);
        try {
            replyTo.send(message);
        } catch (RemoteException ignored) {
        }
    }
}

package ecommerce.plobalapps.shopify.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * The library's bound service: the app binds it and sends its requests to the Messenger it
 * returns; each one is handed to RequestHandler, which answers to the request's replyTo.
 */
public class RequestHandlerService extends Service {
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // A copy, because RequestHandler reads the request after this method has returned and the
            // handled Message is recycled.
            RequestHandler.getInstance(RequestHandlerService.this).sendRequest(Message.obtain(message));
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}

package plobalapps.android.baselib.handler;

/** Base class of the library's request handlers (such as ShopHandler). */
public class BaseHandler {
}

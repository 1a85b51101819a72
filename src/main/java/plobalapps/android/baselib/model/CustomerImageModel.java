package plobalapps.android.baselib.model;

/** An image shared by a customer. */
public class CustomerImageModel {
}

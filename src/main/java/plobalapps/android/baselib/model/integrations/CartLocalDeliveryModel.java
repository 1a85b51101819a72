package plobalapps.android.baselib.model.integrations;

import java.io.Serializable;

/** The local-delivery settings of the cart (its time-slot API). */
public class CartLocalDeliveryModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

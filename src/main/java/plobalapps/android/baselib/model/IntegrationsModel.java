/*
 * A serializable record of one integration or checkout attribute, filled through setters while
 * only type, value, url and the details object can be read back. detailsObject is typed Object, so
 * callers check its runtime class against the type before casting.
 */
package plobalapps.android.baselib.model;

import java.io.Serializable;

/** An integration or checkout attribute configured for the app (type, label, value, details). */
public class IntegrationsModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored serialized copies readable while the fields stay
     * compatible; changing it makes reading older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    private String label;
    private String value;
    private String url;
    private String position;
    private boolean required;
    private String default_values;
    private String error_message;
    /** Type-specific details (a JSONObject, a CartLocalDeliveryModel, a number or a URL). */
    private Object detailsObject;

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setDefault_values(String default_values) {
        this.default_values = default_values;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    /**
     * Java serialization writes this object along with the model, so writing the model succeeds
     * only when whatever is stored here is itself Serializable.
     */
    public void setDetailsObject(Object detailsObject) {
        this.detailsObject = detailsObject;
    }

    /**
     * The returned object's class depends on the attribute type, so a cast without an instanceof
     * check can throw ClassCastException.
     */
    public Object getDetailsObject() {
        return detailsObject;
    }

    public String getUrl() {
        return url;
    }
}

package ecommerce.plobalapps.shopify.api.form;

import java.io.Serializable;

/**
 * One filled field of a login or register form: the field's id in the form JSON (register_form_json,
 * guest_login_form_json: "first_name", "email", ...) and the value the customer entered.
 */
public class FormField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String value;

    public FormField(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}

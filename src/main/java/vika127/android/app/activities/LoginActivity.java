/*
 * Each button click sends a request through send(), which hides the old message and shows
 * progress. Every reply comes back to onDataReceived, which hides progress and picks a branch by
 * "what" and "TAG" in a fixed order. A form reply builds EditTexts on the fly, one per field.
 * openForm and showForm set isRegisterForm and requiredInputs, which submitForm later reads to
 * check the fields and either register or return the guest's email.
 */
package vika127.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.api.form.FormField;
import vika127.android.app.R;

/**
 * Logs the customer in (code 8), as a guest (37), registers (20) or resets the password (52), as
 * the login config (code 8, TAG config) allows; the config is asked once the shop's
 * customer-account setting (42), which it reads, is kept. A form's required fields must be filled.
 * Logged in, it finishes with the int extra "login" = 10; a guest's email comes back under
 * guest_email; left, it gives no result.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Sent back under the "login" extra whenever a successful reply matches no earlier branch.
     */
    public static final int LOGGED_IN = 10;

    private EditText emailInput;
    private EditText passwordInput;
    private LinearLayout formFields;
    private TextView messageText;
    /** The form shown is the register form (20); otherwise the guest form (37). */
    private boolean isRegisterForm;
    /** The inputs of the form's required fields. */
    private final ArrayList<EditText> requiredInputs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setToolbarTitle(getString(R.string.login_title));
        emailInput = findViewById(R.id.login_email);
        passwordInput = findViewById(R.id.login_password);
        formFields = findViewById(R.id.login_form_fields);
        messageText = findViewById(R.id.login_message);

        findViewById(R.id.login_button).setOnClickListener(view -> {
            Bundle request = new Bundle();
            // The email is trimmed but the password is not, so spaces in a password are sent as
            // typed.
            request.putString("EMAIL", emailInput.getText().toString().trim());
            request.putString("PASSWORD", passwordInput.getText().toString());
            send(8, request);
        });
        findViewById(R.id.login_forgot_password).setOnClickListener(view ->
                send(52, extra(getString(R.string.email), emailInput.getText().toString().trim())));
        findViewById(R.id.login_register_button).setOnClickListener(view -> openForm(20, true));
        findViewById(R.id.login_guest_button).setOnClickListener(view -> openForm(37, false));
        findViewById(R.id.login_form_submit).setOnClickListener(view -> submitForm());
        // This is the first request. The login config is only asked for once its reply arrives.
        send(42, new Bundle());
    }

    private static Bundle extra(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * Every request made here, except the config request, passes through this method.
     */
    private void send(int what, Bundle request) {
        messageText.setVisibility(View.GONE);
        findViewById(R.id.login_progress).setVisibility(View.VISIBLE);
        sendRequest(what, request);
    }

    private void openForm(int what, boolean register) {
        // Set before the request goes out because the form reply does not say which form it is.
        // Opening the other form later overwrites this flag.
        isRegisterForm = register;
        send(what, extra("TAG", getString(R.string.init)));
    }

    @Override
    public void onDataReceived(Bundle bundle) {
        // Progress is hidden on every reply, even the 42 reply that starts the config request.
        findViewById(R.id.login_progress).setVisibility(View.GONE);
        String tag = bundle.getString("TAG", "");
        try {
            // Checked before the tag, so the 42 reply's own payload is never read here.
            if (bundle.getInt("what") == 42) {
                // Without send, which hides the message: one shown meanwhile stays.
                sendRequest(8, extra("TAG", getString(R.string.config)));
            } else if (tag.equals(getString(R.string.config))) {
                JSONObject config = new JSONObject(bundle.getString(getString(R.string.config)));
                // A single config flag shows or hides both the register and forgot-password
                // buttons.
                int accounts = config.optBoolean(getString(R.string.is_login_btn_req)) ? View.VISIBLE : View.GONE;
                findViewById(R.id.login_register_button).setVisibility(accounts);
                findViewById(R.id.login_forgot_password).setVisibility(accounts);
                // The guest button needs both the caller's extra and the config's guest flag.
                boolean guest = getIntent().getBooleanExtra("is_guest_login", false)
                        && config.optBoolean(getString(R.string.guest_login));
                findViewById(R.id.login_guest_button).setVisibility(guest ? View.VISIBLE : View.GONE);
            } else if (tag.equals(getString(R.string.init))) {
                // Expects an object with a "form" array, for example
                // {"form":[{"id":"email","type":"email","required":true}]}.
                showForm(new JSONObject(bundle.getString(getString(R.string.list))).getJSONArray("form"));
            } else if (!bundle.getBoolean("REQUEST_STATUS")) {
                showText(bundle.getString(getString(R.string.message), getString(R.string.unexpected_error)));
            } else if (bundle.getInt("what") == 52) {
                showText(getString(R.string.login_password_reset_sent));
            } else {
                // Reached by any successful reply left over, including login (8) and register
                // (20).
                setResult(RESULT_OK, new Intent().putExtra("login", LOGGED_IN));
                finish();
            }
        } catch (Exception e) {
            // Any JSON error lands here, such as a field with no "id".
            showText(getString(R.string.unexpected_error));
        }
    }

    private void showText(String text) {
        messageText.setText(text);
        messageText.setVisibility(View.VISIBLE);
    }

    /** The fields of a form of the library (register or guest): one input per field, its id as tag. */
    private void showForm(JSONArray form) throws Exception {
        // Clearing first keeps a reopened form from stacking its fields onto the old ones.
        formFields.removeAllViews();
        requiredInputs.clear();
        for (int i = 0; i < form.length(); i++) {
            JSONObject field = form.getJSONObject(i);
            EditText input = new EditText(this);
            // The field id is stored as the tag and later becomes the FormField key.
            input.setTag(field.getString("id"));
            input.setHint(field.optString("label"));
            switch (field.optString("type")) {
                case "email":
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case "password":
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case "date":
                    input.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
                    break;
                // A missing or unknown type falls back to plain text.
                default:
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            formFields.addView(input);
            // contains() compares EditTexts by identity, so each input is matched to its own
            // entry.
            if (field.optBoolean("required")) {
                requiredInputs.add(input);
            }
        }
        // Swaps the login section for the form section; nothing here swaps them back.
        findViewById(R.id.login_section).setVisibility(View.GONE);
        findViewById(R.id.login_form_section).setVisibility(View.VISIBLE);
    }

    private void submitForm() {
        ArrayList<FormField> fields = new ArrayList<>();
        String email = "";
        for (int i = 0; i < formFields.getChildCount(); i++) {
            // The cast holds because showForm adds only EditTexts to this container.
            EditText input = (EditText) formFields.getChildAt(i);
            String value = input.getText().toString().trim();
            // Because the value is trimmed, a required field holding only spaces counts as empty.
            // The first such field in form order stops the submit, and nothing is sent.
            if (value.isEmpty() && requiredInputs.contains(input)) {
                showText(getString(R.string.login_field_required, input.getHint()));
                return;
            }
            fields.add(new FormField((String) input.getTag(), value));
            // If several fields have the id "email", the last one wins; with none, "" is returned.
            if ("email".equals(input.getTag())) {
                email = value;
            }
        }
        if (isRegisterForm) {
            Bundle request = extra("TAG", getString(R.string.register));
            request.putSerializable(getString(R.string.list), fields);
            send(20, request);
        } else {
            // The guest form sends no request; it finishes here with the email it collected.
            setResult(RESULT_OK, new Intent().putExtra(getString(R.string.guest_email), email));
            finish();
        }
    }
}

package vika127.android.app.activities;

/** Logs the customer in (code 8), as a guest (37), registers (20) or resets the password (52). */
public class LoginActivity extends BaseActivity {
}

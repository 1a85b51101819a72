package vika127.android.app.orders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import vika127.android.app.R;

/**
 * The views of a list screen of the customer's (fragment_account_list): the rows, their empty or
 * login message, the login button and the add button (hidden unless the screen shows it).
 */
class AccountList {
    final View view;
    final View loginButton;
    final View addButton;
    private final TextView message;
    private final RowAdapter adapter;

    AccountList(LayoutInflater inflater, ViewGroup container, RowAdapter.OnAction listener, String... actions) {
        view = inflater.inflate(R.layout.fragment_account_list, container, false);
        message = view.findViewById(R.id.account_list_message);
        loginButton = view.findViewById(R.id.account_list_login_button);
        addButton = view.findViewById(R.id.account_list_add_button);
        adapter = new RowAdapter(listener, actions);
        ((RecyclerView) view.findViewById(R.id.account_list_recycler_view)).setAdapter(adapter);
    }

    /** The rows, or the empty text when there are none. */
    void show(List<String[]> rows, String emptyText) {
        adapter.setRows(rows);
        showMessage(rows.isEmpty() ? emptyText : null);
        loginButton.setVisibility(View.GONE);
    }

    /** The login message and button in place of the rows. */
    void showLogin(String text) {
        adapter.setRows(Collections.<String[]>emptyList());
        showMessage(text);
        loginButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
    }

    private void showMessage(String text) {
        message.setText(text);
        message.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}

/*
 * Shows the shop's order tracking page in a WebView made by webPage. refresh, which the base calls
 * once the view exists and again after a login, asks code 17 for the page's URL, and a successful
 * answer loads it.
 */
package vika127.android.app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vika127.android.app.R;

/** Order tracking (container 7): the shop's order tracking page (code 17) in a WebView. */
public class OrderFragment extends LibraryFragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = webPage(inflater, container);
        // With a WebViewClient set, links followed on the page open inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    /** Asks for the tracking page again. */
    public void refresh() {
        sendRequest(17, request("ID", getString(R.string.get_view_type)));
    }

    @Override
    public void onDataReceived(Bundle bundle) {
        // Answers for other codes are ignored.
        if (bundle.getInt("what") != 17) {
            return;
        }
        if (bundle.getBoolean("REQUEST_STATUS")) {
            webView.loadUrl(bundle.getString(getString(R.string.get_url)));
        } else {
            // On failure the page loaded before, if any, stays shown.
            showMessage(getString(R.string.unexpected_error));
        }
    }
}

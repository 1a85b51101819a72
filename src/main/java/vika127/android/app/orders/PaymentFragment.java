/*
 * Runs the web checkout and detects when it ends. refresh sends two code 16 requests: call_back,
 * whose answer adds the URL fragments of the completion pages, and get_url, whose answer loads the
 * checkout page. Each answer is routed by its ID. When a page starts loading whose URL contains
 * any of those fragments, or "/orders/", one tag_admin request is sent, and its answer ends the
 * hosting activity with RESULT_OK and the order id. Detection uses the fragments received so far,
 * so a page reached before the call_back answer matches only through "/orders/".
 */
package vika127.android.app.orders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

import vika127.android.app.R;

/**
 * The payment screen (container 1): the checkout's web page (code 16, its URL) in a WebView. When
 * the page reaches the shop's thank-you or order page (the pages code 16 names for call_back),
 * the screen asks whether the checkout became an order (16, tag_admin) and closes with its
 * "orderId".
 */
public class PaymentFragment extends LibraryFragment {
    /**
     * Each call_back answer appends to this list, so a repeated refresh adds duplicates, which
     * don't change the contains checks.
     */
    private final ArrayList<String> completionPages = new ArrayList<>();
    private WebView webView;
    /**
     * Set on the first matching page and never reset, so redirects through several completion
     * pages send tag_admin only once.
     */
    private boolean completing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = webPage(inflater, container);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!completing && isCompletionPage(url)) {
                    completing = true;
                    sendRequest(16, request("ID", getString(R.string.tag_admin)));
                }
            }
        });
        return webView;
    }

    /** Loads the checkout's web page again. */
    public void refresh() {
        sendRequest(16, request("ID", getString(R.string.call_back)));
        Bundle bundle = request("ID", getString(R.string.get_url));
        // The buy-now flag is passed on from the arguments; missing arguments or a missing flag
        // send false.
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now),
                getArguments() != null && getArguments().getBoolean(getString(R.string.tag_is_from_buy_now)));
        sendRequest(16, bundle);
    }

    private boolean isCompletionPage(String url) {
        for (String page : completionPages) {
            // A substring match: a listed fragment "thank_you" matches any URL that contains it.
            if (url.contains(page)) {
                return true;
            }
        }
        // "/orders/" counts as a completion page even when the list is empty.
        return url.contains("/orders/");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDataReceived(Bundle bundle) {
        // The default "" matches none of the IDs below, so a bundle without an ID is ignored.
        String id = bundle.getString("ID", "");
        if (bundle.getInt("what") != 16) {
            return;
        }
        if (id.equals(getString(R.string.call_back))) {
            completionPages.addAll((ArrayList<String>) bundle.getSerializable(id));
        } else if (id.equals(getString(R.string.get_url))) {
            if (bundle.getBoolean("REQUEST_STATUS")) {
                webView.loadUrl(bundle.getString("TAG"));
            } else {
                showMessage(getString(R.string.cart_validate_fail_message));
            }
        } else if (id.equals(getString(R.string.tag_admin))) {
            Intent result = new Intent();
            // Without an orderId in the answer, the result carries an empty string.
            result.putExtra("orderId", bundle.getString("orderId", ""));
            activity.setResult(Activity.RESULT_OK, result);
            // setResult comes before finish so the result reaches the activity that started this
            // one.
            activity.finish();
        }
    }
}

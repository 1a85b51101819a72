/*
 * Requests pages (11), policies (38) and contacts (21) at once and merges whatever has arrived
 * into a single list. After every answer that list is rebuilt in the fixed order pages, policies,
 * contacts, whatever the arrival order. Each source keeps its own list, so an answer replaces only
 * its own part. Pages and policies arrive as a JSON array of objects with title and url; contacts
 * arrive as a JSON object whose keys and values become the titles and subtitles. A contacts answer
 * with no data is asked for again, once.
 */
package vika127.android.app.orders;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import vika127.android.app.R;

/**
 * The info pages (container 31): the shop's pages (code 11), its policies (code 38) and its
 * contacts (code 21, asked again once the shop is loaded). A page or policy opens its web page.
 */
public class InfoFragment extends LibraryFragment {
    private final List<String[]> pages = new ArrayList<>();
    private final List<String[]> policies = new ArrayList<>();
    private final List<String[]> contacts = new ArrayList<>();
    /** The rows shown: title, subtitle, no image, and the web page. */
    private final List<String[]> rows = new ArrayList<>();
    /**
     * Limits the repeat of an empty contacts answer to a single extra request.
     */
    private boolean contactsAskedAgain;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_info;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendRequest(11, new Bundle());
        sendRequest(38, new Bundle());
        sendRequest(21, new Bundle());
    }

    @Override
    public void onDataReceived(Bundle bundle) {
        int what = bundle.getInt("what");
        String answer = bundle.getString("TAG");
        // On failure the rows are not redrawn, so the earlier rows stay.
        if (!bundle.getBoolean("REQUEST_STATUS")) {
            return;
        }
        try {
            if (what == 11 || what == 38) {
                // Pages and policies share this parsing; only the target list differs.
                List<String[]> list = what == 11 ? pages : policies;
                JSONArray items = new JSONArray(answer);
                // Cleared only after the array has parsed, so an answer that isn't a JSON array
                // keeps the old rows of that source.
                list.clear();
                for (int i = 0; i < items.length(); i++) {
                    // The fourth element is the URL opened on tap; contacts put null there, so
                    // tapping them opens nothing.
                    list.add(new String[]{items.getJSONObject(i).optString("title"), "", null, items.getJSONObject(i).optString("url")});
                }
            } else if (what == 21 && answer == null && !contactsAskedAgain) {
                contactsAskedAgain = true;
                sendRequest(21, new Bundle());
            } else if (what == 21 && answer != null) {
                JSONObject items = new JSONObject(answer);
                contacts.clear();
                for (Iterator<String> keys = items.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    contacts.add(new String[]{key, items.getString(key), null, null});
                }
            }
        } catch (JSONException e) {
            showMessage(getString(R.string.unexpected_error));
        }
        rows.clear();
        rows.addAll(pages);
        rows.addAll(policies);
        rows.addAll(contacts);
        // The adapter gets a copy of the rows, while the tap looks up rows by position, which
        // keeps the same order until the next answer rebuilds it.
        showRows(R.id.info_list, new ArrayList<>(rows), position -> {
            // isEmpty covers both null and empty URLs, so contact rows never start an activity.
            if (!TextUtils.isEmpty(rows.get(position)[3])) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rows.get(position)[3])));
            }
        });
    }
}

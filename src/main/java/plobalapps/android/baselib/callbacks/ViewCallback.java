package plobalapps.android.baselib.callbacks;

import android.os.Bundle;

import plobalapps.android.baselib.model.ConfigModel;

/**
 * Implemented by a host screen so that the views (fragments, dialogs) it shows can talk back to it:
 * set its title, show or hide its loading state, and pass on responses, events and loaded config.
 */
public interface ViewCallback {

    /** Sets the host's title for the page with the given id. */
    void setPageTitle(String id, String title);

    /** A view hands the host the response it got for {@code tag}. */
    void onResponse(String tag, Object data);

    /** A view reports an event named {@code tag}. */
    void onEvent(String tag, Bundle bundle);

    /** A view reports that the config named {@code tag} has loaded. */
    void onConfigLoaded(String tag, String value, ConfigModel model);

    void showLoading();

    void hideLoading();
}

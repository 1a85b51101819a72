package plobalapps.android.baselib.callbacks;

import android.os.Bundle;

/**
 * Implemented by a host screen to receive the result of an action taken in one of its views or
 * dialogs (for example the add-to-cart result of the variant chooser).
 */
public interface ActionCallback {

    void onAction(Bundle bundle);
}

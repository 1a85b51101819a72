package plobalapps.android.baselib.callbacks;

import plobalapps.android.baselib.listener.TaskListener;

/** A TaskListener, under the name the cart tasks use. */
public interface TaskCallback extends TaskListener {
}

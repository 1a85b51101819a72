package plobalapps.android.baselib.callbacks;

import plobalapps.android.baselib.listener.TaskListener;

/** A TaskListener, so that it can be handed to the tasks that take one. */
public interface TaskStatusCallback extends TaskListener {
}

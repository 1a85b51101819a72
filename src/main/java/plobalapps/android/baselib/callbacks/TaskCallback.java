package plobalapps.android.baselib.callbacks;

/** Receives the outcome of a background task. */
public interface TaskCallback {

    void onTaskCompleted(Object result);

    void onTaskFailed(Object error);
}

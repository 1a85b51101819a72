package plobalapps.android.baselib.listener;

/** Receives the outcome of a background task. */
public interface TaskListener {

    void onTaskCompleted(Object result);

    void onTaskFailed(Object error);
}

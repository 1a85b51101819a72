/*
 * Builds one JSON report from the throwable's text, its full stack trace, the caller's app id,
 * extra text and class name, and a fixed platform value. It then hands the report to a shared
 * OkHttp client. The request's outcome is never read: the failure callback does nothing, and the
 * response callback only closes the response.
 */
package plobalapps.android.baselib.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reports an error to the app backend: execute() posts it to "error-report" under the backend's
 * base URL, off the main thread. A report that cannot be sent is dropped, so that reporting never
 * crashes the app.
 */
public class ErrorReportTask {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every task, so all reports share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    private final Throwable error;
    private final String appId;
    private final String extra;
    private final String className;

    public ErrorReportTask(Context context, Throwable error, String appId, String extra, String className) {
        this.context = context;
        this.error = error;
        this.appId = appId;
        this.extra = extra;
        this.className = className;
    }

    public void execute() {
        try {
            // The base URL is joined without a separator, so it has to end with a slash for
            // "error-report" to become a path segment.
            String url = CleverTapHelper.getInstanceOfPlobalFunctions(context).getBaseUrl(context) + "error-report";
            StringWriter stackTrace = new StringWriter();
            // The StringWriter collects the whole printed trace, including any "Caused by" chains.
            error.printStackTrace(new PrintWriter(stackTrace));
            JSONObject report = new JSONObject();
            report.put("app_id", appId);
            // Throwable.toString gives the class name followed by the message, if there is one.
            report.put("message", String.valueOf(error));
            report.put("stack_trace", stackTrace.toString());
            // With org.json, putting a null value removes the key, so a null extra, class name or
            // app id leaves that field out of the body.
            report.put("extra", extra);
            report.put("class_name", className);
            report.put("platform", "android");
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON, report.toString()))
                    .build();
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Closing frees the connection for reuse; the status and body are ignored.
                    response.close();
                }
            });
        } catch (Exception e) {
            // Reporting must not crash the app.
        }
    }
}

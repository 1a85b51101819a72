// Stand-in for the Shopify Buy SDK (not served), written from this project's callers: one call to
// the Storefront API. enqueue posts the query and hands the parsed answer, or the error, to the
// callback, on the HTTP client's thread.
package com.shopify.buy3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class GraphCall<T> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final GraphClient client;
    private final String query;
    private final Function<JsonObject, T> reader;

    GraphCall(GraphClient client, String query, Function<JsonObject, T> reader) {
        this.client = client;
        this.query = query;
        this.reader = reader;
    }

    public interface Callback<T> {
        void onResponse(GraphResponse<T> response);

        void onFailure(GraphError error);
    }

    /**
     * Returns nothing, whereas the SDK's enqueue returns the call itself so that it can be
     * cancelled; this stub has no way to cancel a call.
     */
    public void enqueue(Callback<T> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("query", query);
        Request request = new Request.Builder()
                .url(client.endpoint)
                .header("X-Shopify-Storefront-Access-Token", client.accessToken)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        client.httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(new GraphError(e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                GraphResponse<T> answer;
                try {
                    String text = response.body().string();
                    if (!response.isSuccessful()) {
                        // A non-2xx status reaches onFailure as a plain GraphError here, whereas
                        // the SDK reports it with its HTTP error subclass.
                        callback.onFailure(new GraphError("HTTP " + response.code() + ": " + text, null));
                        return;
                    }
                    answer = read(JsonParser.parseString(text).getAsJsonObject());
                } catch (IOException | RuntimeException e) {
                    callback.onFailure(new GraphError(e.getMessage(), e));
                    return;
                }
                callback.onResponse(answer);
            }
        });
    }

    private GraphResponse<T> read(JsonObject answer) {
        List<String> errors = new ArrayList<>();
        if (answer.has("errors")) {
            for (JsonElement error : answer.getAsJsonArray("errors")) {
                errors.add(error.getAsJsonObject().get("message").getAsString());
            }
        }
        JsonElement data = answer.get("data");
        T result = data == null || data.isJsonNull() ? null : reader.apply(data.getAsJsonObject());
        return new GraphResponse<>(result, errors);
    }
}

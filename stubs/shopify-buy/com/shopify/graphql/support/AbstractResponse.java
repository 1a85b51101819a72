// Stand-in for the Shopify Buy SDK (not served), written from this project's callers: the base of
// the response types, which read their fields from the JSON answer.
package com.shopify.graphql.support;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public abstract class AbstractResponse {
    protected final JsonObject fields;

    protected AbstractResponse(JsonObject fields) {
        this.fields = fields;
    }

    private JsonElement field(String name) {
        JsonElement value = fields.get(name);
        return value == null || value.isJsonNull() ? null : value;
    }

    protected String getString(String name) {
        JsonElement value = field(name);
        return value == null ? null : value.getAsString();
    }

    protected <T> T getObject(String name, Function<JsonObject, T> reader) {
        JsonElement value = field(name);
        return value == null ? null : reader.apply(value.getAsJsonObject());
    }

    protected <T> List<T> getList(String name, Function<JsonObject, T> reader) {
        JsonElement value = field(name);
        if (value == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (JsonElement item : (JsonArray) value) {
            list.add(reader.apply(item.getAsJsonObject()));
        }
        return list;
    }
}

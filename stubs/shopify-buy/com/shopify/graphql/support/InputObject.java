// Stand-in for the Shopify Buy SDK (not served), written from this project's callers: the base of
// the input types, which keep the fields that were set and write them as a GraphQL object.
package com.shopify.graphql.support;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class InputObject {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    protected void put(String name, Object value) {
        fields.put(name, value);
    }

    public void appendTo(StringBuilder out) {
        out.append('{');
        String separator = "";
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            out.append(separator).append(field.getKey()).append(':');
            AbstractQuery.appendValue(out, field.getValue());
            separator = ",";
        }
        out.append('}');
    }
}

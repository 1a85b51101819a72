// Stand-in for the Shopify Buy SDK (not served), written from this project's callers: the base of
// the query builders, which append GraphQL text to one shared buffer.
package com.shopify.graphql.support;

import java.util.List;
import java.util.Map;

public abstract class AbstractQuery<T extends AbstractQuery<T>> {
    protected final StringBuilder _queryBuilder;
    private boolean firstField = true;

    protected AbstractQuery(StringBuilder queryBuilder) {
        _queryBuilder = queryBuilder;
    }

    /** Appends a field name, with a comma before every field but the first of a selection. */
    protected void startField(String name) {
        if (!firstField) {
            _queryBuilder.append(',');
        }
        firstField = false;
        _queryBuilder.append(name);
    }

    /** Appends a field with its arguments and a selection set, filled by define. */
    protected void startSelection(String name, String arguments, Runnable define) {
        startField(name);
        _queryBuilder.append(arguments);
        _queryBuilder.append('{');
        define.run();
        _queryBuilder.append('}');
    }

    /** Appends a GraphQL literal: strings quoted, inputs as objects, enums and numbers as they are. */
    public static void appendValue(StringBuilder out, Object value) {
        if (value instanceof Input) {
            value = ((Input<?>) value).getValue();
        }
        if (value == null) {
            out.append("null");
        } else if (value instanceof String || value instanceof ID) {
            appendQuotedString(out, value.toString());
        } else if (value instanceof InputObject) {
            ((InputObject) value).appendTo(out);
        } else if (value instanceof List) {
            out.append('[');
            String separator = "";
            for (Object item : (List<?>) value) {
                out.append(separator);
                appendValue(out, item);
                separator = ",";
            }
            out.append(']');
        } else {
            out.append(value);
        }
    }

    public static void appendQuotedString(StringBuilder out, String text) {
        out.append('"');
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }

    /** The arguments of a field, "(name:value,...)", or "" when there are none. */
    public static String arguments(Map<String, Object> arguments) {
        if (arguments.isEmpty()) {
            return "";
        }
        StringBuilder out = new StringBuilder("(");
        String separator = "";
        for (Map.Entry<String, Object> argument : arguments.entrySet()) {
            out.append(separator).append(argument.getKey()).append(':');
            appendValue(out, argument.getValue());
            separator = ",";
        }
        return out.append(')').toString();
    }

    @Override
    public String toString() {
        return _queryBuilder.toString();
    }
}

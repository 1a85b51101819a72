// Part of the replacement server (stubs/server): a small GraphQL parser (operation, directives,
// fields with aliases, arguments and selections) and an executor that projects a selection over
// maps, lists and resolver functions.
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GraphQL {

    /** A field whose value is computed from its arguments. */
    interface Resolver {
        Object resolve(Map<String, Object> args);
    }

    /** An error reported in the answer's "errors". */
    static final class Error extends RuntimeException {
        Error(String message) {
            super(message);
        }
    }

    /** An enum value written in the query, such as TOP or CA. */
    static final class EnumValue {
        final String name;

        EnumValue(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    static final class Field {
        String alias;
        String name;
        Map<String, Object> args = new LinkedHashMap<>();
        List<Field> selections = new ArrayList<>();
    }

    static final class Operation {
        String type = "query";
        Map<String, Map<String, Object>> directives = new LinkedHashMap<>();
        List<Field> selections;
    }

    private final String text;
    private int pos;

    private GraphQL(String text) {
        this.text = text;
    }

    static Operation parse(String text) {
        GraphQL parser = new GraphQL(text);
        Operation operation = new Operation();
        parser.skipIgnored();
        if (!parser.peek('{')) {
            operation.type = parser.name();
            parser.skipIgnored();
            if (!parser.peek('{') && !parser.peek('@')) {
                parser.name();
            }
            operation.directives = parser.directives();
        }
        operation.selections = parser.selectionSet();
        parser.skipIgnored();
        if (parser.pos != text.length()) {
            throw parser.error("unexpected text");
        }
        return operation;
    }

    private Error error(String message) {
        return new Error("Parse error: " + message + " at " + pos);
    }

    /** Commas are insignificant in GraphQL, like white space. */
    private void skipIgnored() {
        // GraphQL also ignores # comments, but only white space and commas are skipped here, so a
        // query that holds a comment fails to parse.
        while (pos < text.length() && (Character.isWhitespace(text.charAt(pos)) || text.charAt(pos) == ',')) {
            pos++;
        }
    }

    private boolean peek(char c) {
        skipIgnored();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private void expect(char c) {
        if (!peek(c)) {
            throw error("expected '" + c + "'");
        }
        pos++;
    }

    private String name() {
        skipIgnored();
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
            pos++;
        }
        if (start == pos) {
            throw error("expected a name");
        }
        return text.substring(start, pos);
    }

    private Map<String, Map<String, Object>> directives() {
        Map<String, Map<String, Object>> directives = new LinkedHashMap<>();
        while (peek('@')) {
            pos++;
            String name = name();
            directives.put(name, peek('(') ? arguments() : new LinkedHashMap<>());
        }
        return directives;
    }

    private List<Field> selectionSet() {
        expect('{');
        List<Field> fields = new ArrayList<>();
        while (!peek('}')) {
            Field field = new Field();
            // Fragment spreads and inline fragments are not parsed: name() throws on the leading
            // dots, unlike GraphQL, which accepts them.
            field.name = name();
            if (peek(':')) {
                pos++;
                field.alias = field.name;
                field.name = name();
            }
            if (peek('(')) {
                field.args = arguments();
            }
            if (peek('{')) {
                field.selections = selectionSet();
            }
            fields.add(field);
        }
        pos++;
        return fields;
    }

    private Map<String, Object> arguments() {
        expect('(');
        Map<String, Object> args = new LinkedHashMap<>();
        while (!peek(')')) {
            String name = name();
            expect(':');
            args.put(name, value());
        }
        pos++;
        return args;
    }

    private Object value() {
        skipIgnored();
        if (pos >= text.length()) {
            throw error("unexpected end");
        }
        char c = text.charAt(pos);
        if (c == '"') {
            int end = pos + 1;
            while (text.charAt(end) != '"') {
                end += text.charAt(end) == '\\' ? 2 : 1;
            }
            Object value = Json.parse(text.substring(pos, end + 1));
            pos = end + 1;
            return value;
        }
        if (c == '[') {
            pos++;
            List<Object> list = new ArrayList<>();
            while (!peek(']')) {
                list.add(value());
            }
            pos++;
            return list;
        }
        if (c == '{') {
            pos++;
            Map<String, Object> object = new LinkedHashMap<>();
            while (!peek('}')) {
                String name = name();
                expect(':');
                object.put(name, value());
            }
            pos++;
            return object;
        }
        if (c == '-' || Character.isDigit(c)) {
            int start = pos++;
            while (pos < text.length() && "0123456789.eE+-".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            return new BigDecimal(text.substring(start, pos));
        }
        // A $variable, which GraphQL accepts as an argument value, reaches name() here and throws
        // "expected a name".
        String name = name();
        switch (name) {
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            case "null": return null;
            default: return new EnumValue(name);
        }
    }

    /**
     * Projects the selections over a value: a map's entries (resolvers are called with the
     * field's arguments), each item of a list, scalars as they are. Errors go to errors, and
     * their field is null.
     */
    static Map<String, Object> execute(List<Field> selections, Map<?, ?> parent, List<Object> errors) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Field field : selections) {
            String key = field.alias != null ? field.alias : field.name;
            try {
                // GraphQL rejects a query that names an unknown field at validation, before
                // execution, and answers with no data. Here only that field becomes null, and its
                // siblings still run.
                if (!parent.containsKey(field.name)) {
                    throw new Error("Field '" + field.name + "' doesn't exist");
                }
                Object value = parent.get(field.name);
                if (value instanceof Resolver) {
                    value = ((Resolver) value).resolve(field.args);
                }
                out.put(key, complete(field, value, errors));
            } catch (Error e) {
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("message", e.getMessage());
                // In GraphQL the path runs from the root through each field name and list index;
                // here it holds only this field's response key.
                error.put("path", List.of(key));
                errors.add(error);
                out.put(key, null);
            }
        }
        return out;
    }

    private static Object complete(Field field, Object value, List<Object> errors) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(complete(field, item, errors));
            }
            return list;
        }
        if (value instanceof Map) {
            if (field.selections.isEmpty()) {
                throw new Error("Field '" + field.name + "' needs a selection of subfields");
            }
            return execute(field.selections, (Map<?, ?>) value, errors);
        }
        if (value != null && !field.selections.isEmpty()) {
            throw new Error("Field '" + field.name + "' has no subfields");
        }
        return value;
    }
}

// Stand-in for the API's "execute" method: a tiny interpreter for the script subset the client builds
// (var, return, API.x.y({...}) calls, object/array literals, member/index access, "@." projection).
package stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Script {
    /** Runs one API method for the script. */
    public interface Api {
        Object call(String method, Map<String, Object> args);
    }

    private final String s;
    private int p;
    private final Api api;
    private final Map<String, Object> vars = new HashMap<String, Object>();

    private Script(String s, Api api) { this.s = s; this.api = api; }

    public static Object run(String code, Api api) {
        return new Script(code, api).program();
    }

    private Object program() {
        while (true) {
            ws();
            if (p >= s.length()) return null;
            // Only var, return and bare expressions count as statements. The real language's if
            // and while are read here as variable names, so they fail with "unknown variable" and
            // error 12.
            if (word("var")) {
                String name = ident();
                sym('=');
                vars.put(name, expr());
            } else if (word("return")) {
                Object v = expr();
                ws();
                if (p < s.length() && s.charAt(p) == ';') p++;
                return v;
            } else {
                expr();
            }
            ws();
            if (p < s.length() && s.charAt(p) == ';') p++;
        }
    }

    /**
     * Only member access, indexing and the @. projection are read after a value, unlike the real
     * execute language, which also has arithmetic, comparison and logical operators. An operator
     * is not parsed here: after return the rest of the statement is dropped and its left side is
     * returned, and after var or a bare expression parsing fails with error 12.
     */
    private Object expr() {
        Object v = primary();
        while (true) {
            ws();
            if (p >= s.length()) return v;
            char c = s.charAt(p);
            if (c == '.') {
                p++;
                v = member(v, ident());
            } else if (c == '@') {
                p++;
                sym('.');
                String f = ident();
                List<Object> out = new ArrayList<Object>();
                if (v instanceof List) {
                    for (Object e : (List<?>) v) out.add(e instanceof Map ? ((Map<?, ?>) e).get(f) : null);
                }
                v = out;
            } else if (c == '[') {
                p++;
                Object idx = expr();
                sym(']');
                v = index(v, idx);
            } else {
                return v;
            }
        }
    }

    private static Object member(Object v, String name) {
        if (v instanceof Map) return ((Map<?, ?>) v).get(name);
        if (v instanceof List && name.equals("length")) return Long.valueOf(((List<?>) v).size());
        return null;
    }

    private static Object index(Object v, Object idx) {
        if (v instanceof List && idx instanceof Number) {
            List<?> l = (List<?>) v;
            int i = ((Number) idx).intValue();
            return i >= 0 && i < l.size() ? l.get(i) : null;
        }
        if (v instanceof Map && idx != null) return ((Map<?, ?>) v).get(idx.toString());
        return null;
    }

    private Object primary() {
        ws();
        char c = s.charAt(p);
        if (c == '"' || c == '\'') return str();
        if (c == '-' || Character.isDigit(c)) {
            int st = p++;
            while (p < s.length() && (Character.isDigit(s.charAt(p)) || s.charAt(p) == '.')) p++;
            String n = s.substring(st, p);
            return n.indexOf('.') >= 0 ? (Object) Double.valueOf(n) : (Object) Long.valueOf(n);
        }
        if (c == '[') {
            p++;
            List<Object> l = new ArrayList<Object>();
            ws();
            if (s.charAt(p) == ']') { p++; return l; }
            while (true) {
                l.add(expr());
                ws();
                if (s.charAt(p) == ',') { p++; continue; }
                sym(']');
                return l;
            }
        }
        if (c == '{') return object();
        String name = ident();
        if (name.equals("API")) {
            StringBuilder m = new StringBuilder();
            while (true) {
                ws();
                if (s.charAt(p) == '.') { p++; if (m.length() > 0) m.append('.'); m.append(ident()); continue; }
                break;
            }
            sym('(');
            Map<String, Object> args = new LinkedHashMap<String, Object>();
            ws();
            if (s.charAt(p) == '{') args = object();
            sym(')');
            // Each API call runs at once, and nothing caps how many calls one script makes, unlike
            // the real execute, which allows 25 at most.
            return api.call(m.toString(), args);
        }
        if (name.equals("true")) return Boolean.TRUE;
        if (name.equals("false")) return Boolean.FALSE;
        if (name.equals("null")) return null;
        if (!vars.containsKey(name)) throw new IllegalArgumentException("unknown variable " + name);
        return vars.get(name);
    }

    private Map<String, Object> object() {
        sym('{');
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        ws();
        if (s.charAt(p) == '}') { p++; return m; }
        while (true) {
            ws();
            while (s.charAt(p) == ',') { p++; ws(); } // the client may build "{,"key":..}" when a value is missing
            String k = s.charAt(p) == '"' || s.charAt(p) == '\'' ? str() : ident();
            sym(':');
            m.put(k, expr());
            ws();
            if (s.charAt(p) == ',') { p++; continue; }
            sym('}');
            return m;
        }
    }

    private String str() {
        char q = s.charAt(p++);
        StringBuilder b = new StringBuilder();
        while (true) {
            char c = s.charAt(p++);
            if (c == q) return b.toString();
            if (c == '\\') {
                char e = s.charAt(p++);
                if (e == 'n') b.append('\n');
                else if (e == 't') b.append('\t');
                else if (e == 'u') { b.append((char) Integer.parseInt(s.substring(p, p + 4), 16)); p += 4; }
                else b.append(e);
            } else {
                b.append(c);
            }
        }
    }

    private String ident() {
        ws();
        int st = p;
        while (p < s.length() && (Character.isLetterOrDigit(s.charAt(p)) || s.charAt(p) == '_' || s.charAt(p) == '$')) p++;
        if (st == p) throw new IllegalArgumentException("name expected at " + p + " in: " + s);
        return s.substring(st, p);
    }

    private boolean word(String w) {
        if (s.startsWith(w, p) && p + w.length() < s.length() && !Character.isLetterOrDigit(s.charAt(p + w.length()))) {
            p += w.length();
            return true;
        }
        return false;
    }

    private void sym(char c) {
        ws();
        if (p >= s.length() || s.charAt(p) != c) throw new IllegalArgumentException("'" + c + "' expected at " + p + " in: " + s);
        p++;
    }

    private void ws() { while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++; }
}

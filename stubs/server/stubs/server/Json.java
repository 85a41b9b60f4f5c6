/*
 * Part of the stand-ins for the school API server, the child-watch (kids) server and the watch
 * platform (tracker): a small JSON reader and writer, JDK only.
 * Objects read as LinkedHashMap, arrays as ArrayList, numbers as Long or Double.
 * The writer escapes every non-ASCII character as \\uXXXX, so a reply is plain ASCII.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	public static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		p.ws();
		if (p.i != p.s.length())
			throw new IllegalArgumentException("trailing text at " + p.i);
		return v;
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private char next() {
		if (i >= s.length())
			throw new IllegalArgumentException("unexpected end");
		return s.charAt(i++);
	}

	private void expect(char c) {
		ws();
		if (next() != c)
			throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
	}

	private Object value() {
		ws();
		if (i >= s.length())
			throw new IllegalArgumentException("unexpected end");
		char c = s.charAt(i);
		if (c == '{') {
			i++;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			ws();
			if (s.charAt(i) == '}') {
				i++;
				return m;
			}
			while (true) {
				ws();
				if (s.charAt(i) != '"')
					throw new IllegalArgumentException("expected key at " + i);
				String k = string();
				expect(':');
				m.put(k, value());
				ws();
				char d = next();
				if (d == '}')
					return m;
				if (d != ',')
					throw new IllegalArgumentException("expected , at " + (i - 1));
			}
		}
		if (c == '[') {
			i++;
			List<Object> l = new ArrayList<Object>();
			ws();
			if (s.charAt(i) == ']') {
				i++;
				return l;
			}
			while (true) {
				l.add(value());
				ws();
				char d = next();
				if (d == ']')
					return l;
				if (d != ',')
					throw new IllegalArgumentException("expected , at " + (i - 1));
			}
		}
		if (c == '"')
			return string();
		if (s.startsWith("true", i)) {
			i += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", i)) {
			i += 5;
			return Boolean.FALSE;
		}
		if (s.startsWith("null", i)) {
			i += 4;
			return null;
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String n = s.substring(start, i);
		if (n.isEmpty())
			throw new IllegalArgumentException("unexpected " + c + " at " + start);
		// A number with no '.', 'e' or 'E' becomes a Long, so "10" reads as 10L and "1e2" as
		// 100.0; an integer beyond the long range makes Long.valueOf throw NumberFormatException
		// instead of falling back to a Double.
		if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0)
			return Long.valueOf(n);
		return Double.valueOf(n);
	}

	private String string() {
		i++; // opening quote
		StringBuilder b = new StringBuilder();
		while (true) {
			char c = next();
			if (c == '"')
				return b.toString();
			if (c != '\\') {
				b.append(c);
				continue;
			}
			char e = next();
			switch (e) {
			case 'n': b.append('\n'); break;
			case 't': b.append('\t'); break;
			case 'r': b.append('\r'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u':
				b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 4;
				break;
			// Any other escaped character stands for itself: \/ gives / and an undefined escape
			// such as \q gives q, where standard JSON rejects it.
			default: b.append(e); break;
			}
		}
	}

	/** An ordered object from key, value pairs: obj("a", 1, "b", "x"). */
	public static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		// Each value pairs with the key before it; an odd last argument has no value and is
		// dropped.
		for (int k = 0; k + 1 < keyValues.length; k += 2)
			m.put(String.valueOf(keyValues[k]), keyValues[k + 1]);
		return m;
	}

	public static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	public static void write(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof String) {
			b.append('"');
			String str = (String) v;
			for (int k = 0; k < str.length(); k++) {
				char c = str.charAt(k);
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20 || c > 0x7e)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		} else if (v instanceof Map) {
			b.append('{');
			Iterator<Map.Entry<String, Object>> it = ((Map<String, Object>) v).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> e = it.next();
				write(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
				if (it.hasNext())
					b.append(',');
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			List<Object> l = (List<Object>) v;
			for (int k = 0; k < l.size(); k++) {
				if (k > 0)
					b.append(',');
				write(b, l.get(k));
			}
			b.append(']');
		} else {
			// Number or Boolean
			b.append(String.valueOf(v));
		}
	}
}

/*
 * Stand-in for the CM system (stubs/synergy), not the product itself: the query language the
 * program sends, read into a test on records. attr='v', attr!='v', attr>=time('-D:HH:MM:SS'),
 * attr<=..., and, or, not, parentheses, and the functions is_associated_cv_of('fpn'),
 * is_associated_mylyn_context_of('fpn'), hierarchy_project_members('fpn', none) and cr('id').
 * A time is counted from the start of today; %user% in a value is the session's user.
 */
package com.torlavex.cm.standin;

import com.torlavex.cm.standin.Db.Data;
import com.torlavex.cm.standin.Db.Rec;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

final class Q {
	private final List<String> t = new ArrayList<String>();
	private final Data d;
	private final String user, text;
	private int i;

	Q(String query, Data d, String user) {
		this.text = query;
		this.d = d;
		this.user = user;
		for (int p = 0; p < query.length();) {
			char c = query.charAt(p);
			int e = p + 1;
			if (Character.isWhitespace(c)) {
				p++;
				continue;
			} else if (c == '\'' || c == '"') {
				e = query.indexOf(c, p + 1) + 1;
				if (e == 0) {
					throw error("unterminated string");
				}
			} else if ((c == '!' || c == '>' || c == '<') && e < query.length() && query.charAt(e) == '=') {
				e++;
			} else if (Character.isLetterOrDigit(c) || c == '_') {
				while (e < query.length() && (Character.isLetterOrDigit(query.charAt(e)) || "_.#-".indexOf(query.charAt(e)) >= 0)) {
					e++;
				}
			} else if ("=<>(),".indexOf(c) < 0) {
				throw error("unexpected '" + c + "'");
			}
			t.add(query.substring(p, e));
			p = e;
		}
	}

	Predicate<Rec> parse() {
		Predicate<Rec> p = or();
		if (i < t.size()) {
			throw error("unexpected " + t.get(i));
		}
		return p;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("Invalid query (" + what + "): " + text);
	}

	private String next() {
		if (i >= t.size()) {
			throw error("incomplete");
		}
		return t.get(i++);
	}

	private boolean take(String s) {
		if (i < t.size() && t.get(i).equalsIgnoreCase(s)) {
			i++;
			return true;
		}
		return false;
	}

	private Predicate<Rec> or() {
		Predicate<Rec> p = and();
		while (take("or")) {
			p = p.or(and());
		}
		return p;
	}

	private Predicate<Rec> and() {
		Predicate<Rec> p = unary();
		while (take("and")) {
			p = p.and(unary());
		}
		return p;
	}

	private Predicate<Rec> unary() {
		if (take("not")) {
			return unary().negate();
		}
		if (take("(")) {
			Predicate<Rec> p = or();
			expect(")");
			return p;
		}
		String name = next();
		if (take("(")) {
			return function(name.toLowerCase());
		}
		String op = next();
		if (!"=,!=,>=,<=,>,<".contains(op) || op.equals(",")) {
			throw error("no operator after " + name);
		}
		Object value = value();
		return r -> compare(Db.value(d, r, name, null), op, value);
	}

	private void expect(String s) {
		if (!take(s)) {
			throw error("expected " + s);
		}
	}

	private Object value() {
		String v = next();
		if (v.equalsIgnoreCase("time") && take("(")) {
			Date date = time(unquote(next()));
			expect(")");
			return date;
		}
		return unquote(v).replace("%user%", user);
	}

	private static String unquote(String s) {
		return s.length() > 1 && (s.charAt(0) == '\'' || s.charAt(0) == '"') ? s.substring(1, s.length() - 1) : s;
	}

	/** time('+D:HH:MM:SS') or time('-D:HH:MM:SS') from the start of today, or a date as the client writes it. */
	private Date time(String s) {
		if (s.matches("[+-]\\d+:\\d+:\\d+:\\d+")) {
			String[] f = s.substring(1).split(":");
			long ms = ((Long.parseLong(f[0]) * 24 + Long.parseLong(f[1])) * 60 + Long.parseLong(f[2])) * 60_000L + Long.parseLong(f[3]) * 1000L;
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			return new Date(c.getTimeInMillis() + (s.charAt(0) == '-' ? -ms : ms));
		}
		try {
			return new SimpleDateFormat().parse(s);
		} catch (ParseException e) {
			throw error("bad time " + s);
		}
	}

	private static boolean compare(Object a, String op, Object b) {
		int c;
		if (b instanceof Date) {
			if (!(a instanceof Date)) {
				return op.equals("!=");
			}
			c = ((Date) a).compareTo((Date) b);
		} else {
			String s = a instanceof Date ? new SimpleDateFormat().format((Date) a) : a == null ? "" : a.toString();
			c = s.compareTo((String) b);
		}
		switch (op) {
		case "=":
			return c == 0;
		case "!=":
			return c != 0;
		case ">=":
			return c >= 0;
		case "<=":
			return c <= 0;
		case ">":
			return c > 0;
		default:
			return c < 0;
		}
	}

	private Predicate<Rec> function(String name) {
		String arg = unquote(next());
		while (take(",")) {
			next();
		}
		expect(")");
		switch (name) {
		case "is_associated_cv_of":
		case "is_associated_mylyn_context_of":
			List<Integer> l = Db.byFpn(d, arg).rel(name.equals("is_associated_cv_of") ? "associated_cv" : "associated_mylyn_context");
			return r -> l.contains(r.id);
		case "hierarchy_project_members":
			Rec top = Db.byFpn(d, arg);
			Set<Integer> s = Db.hierarchy(d, top);
			return r -> r.id == top.id || s.contains(r.id);
		case "cr":
			return r -> r.kind.equals("problem") && r.s("name").equals(arg.substring(arg.indexOf('#') + 1));
		default:
			throw error("unknown function " + name);
		}
	}
}

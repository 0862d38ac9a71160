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

final class QueryParser {
	private final List<String> tokens = new ArrayList<String>();
	private final Data data;
	private final String user, text;
	private int position;

	QueryParser(String query, Data data, String user) {
		this.text = query;
		this.data = data;
		this.user = user;
		for (int start = 0; start < query.length();) {
			char c = query.charAt(start);
			int end = start + 1;
			if (Character.isWhitespace(c)) {
				start++;
				continue;
			} else if (c == '\'' || c == '"') {
				end = query.indexOf(c, start + 1) + 1;
				if (end == 0) {
					throw error("unterminated string");
				}
			} else if ((c == '!' || c == '>' || c == '<') && end < query.length() && query.charAt(end) == '=') {
				end++;
			} else if (Character.isLetterOrDigit(c) || c == '_') {
				while (end < query.length() && (Character.isLetterOrDigit(query.charAt(end)) || "_.#-".indexOf(query.charAt(end)) >= 0)) {
					end++;
				}
			} else if ("=<>(),".indexOf(c) < 0) {
				throw error("unexpected '" + c + "'");
			}
			tokens.add(query.substring(start, end));
			start = end;
		}
	}

	Predicate<Rec> parse() {
		Predicate<Rec> p = or();
		if (position < tokens.size()) {
			throw error("unexpected " + tokens.get(position));
		}
		return p;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("Invalid query (" + what + "): " + text);
	}

	private String next() {
		if (position >= tokens.size()) {
			throw error("incomplete");
		}
		return tokens.get(position++);
	}

	private boolean take(String s) {
		if (position < tokens.size() && tokens.get(position).equalsIgnoreCase(s)) {
			position++;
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
		return r -> compare(Db.value(data, r, name, null), op, value);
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
			String[] parts = s.substring(1).split(":");
			long ms = ((Long.parseLong(parts[0]) * 24 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 60_000L + Long.parseLong(parts[3]) * 1000L;
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			return new Date(today.getTimeInMillis() + (s.charAt(0) == '-' ? -ms : ms));
		}
		try {
			return new SimpleDateFormat().parse(s);
		} catch (ParseException e) {
			throw error("bad time " + s);
		}
	}

	private static boolean compare(Object a, String op, Object b) {
		int order;
		if (b instanceof Date) {
			if (!(a instanceof Date)) {
				return op.equals("!=");
			}
			order = ((Date) a).compareTo((Date) b);
		} else {
			String s = a instanceof Date ? new SimpleDateFormat().format((Date) a) : a == null ? "" : a.toString();
			order = s.compareTo((String) b);
		}
		switch (op) {
		case "=":
			return order == 0;
		case "!=":
			return order != 0;
		case ">=":
			return order >= 0;
		case "<=":
			return order <= 0;
		case ">":
			return order > 0;
		default:
			return order < 0;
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
			List<Integer> associated = Db.byFpn(data, arg).rel(name.equals("is_associated_cv_of") ? "associated_cv" : "associated_mylyn_context");
			return r -> associated.contains(r.id);
		case "hierarchy_project_members":
			Rec top = Db.byFpn(data, arg);
			Set<Integer> members = Db.hierarchy(data, top);
			return r -> r.id == top.id || members.contains(r.id);
		case "cr":
			return r -> r.kind.equals("problem") && r.string("name").equals(arg.substring(arg.indexOf('#') + 1));
		default:
			throw error("unknown function " + name);
		}
	}
}

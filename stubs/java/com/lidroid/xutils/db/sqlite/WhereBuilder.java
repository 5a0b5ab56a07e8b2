// Stand-in for xUtils 2 (com.lidroid.xutils): WHERE clause with bound arguments ("column op ?").
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().append(null, column, op, value);
	}

	public WhereBuilder or(String column, String op, Object value) {
		return append("OR", column, op, value);
	}

	private WhereBuilder append(String join, String column, String op, Object value) {
		if (join != null && sql.length() > 0) {
			sql.append(' ').append(join).append(' ');
		}
		sql.append(column);
		String o = op.trim();
		if (value == null && "=".equals(o)) {
			sql.append(" IS NULL");
		} else if (value == null && ("!=".equals(o) || "<>".equals(o))) {
			sql.append(" IS NOT NULL");
		} else {
			// Values are bound as ? arguments here; xUtils 2 writes them into the SQL text as
			// quoted literals.
			sql.append(' ').append(o).append(" ?");
			args.add(value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value);
		}
		return this;
	}

	/** 绑定参数，顺序与 "?" 相同 */
	public Object[] getArgs() {
		return args.toArray();
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}

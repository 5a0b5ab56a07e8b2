// Stand-in for xUtils 2 (com.lidroid.xutils): query of one entity table (SELECT * FROM t WHERE ...).
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String column, String op, Object value) {
		where = WhereBuilder.b(column, op, value);
		return this;
	}

	public Selector or(String column, String op, Object value) {
		if (where == null) {
			return where(column, op, value);
		}
		where.or(column, op, value);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** null when there is no condition */
	public WhereBuilder getWhere() {
		return where;
	}
}

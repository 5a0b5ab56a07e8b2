// Stand-in for xUtils 2 (com.lidroid.xutils): small SQLite store of entity objects by reflection.
// Table per entity class (name = full class name, '.' -> '_'); field "id" is the integer key, every
// other non-static, non-transient field a column. Values are always bound parameters.
package com.lidroid.xutils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class DbUtils {
	private static final String ID = "id";
	// 每个 application 每个库名一个实例
	private static final Map<Context, Map<String, DbUtils>> INSTANCES = new WeakHashMap<Context, Map<String, DbUtils>>();

	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context, String dbName) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (INSTANCES) {
			Map<String, DbUtils> byName = INSTANCES.get(app);
			if (byName == null) {
				byName = new HashMap<String, DbUtils>();
				INSTANCES.put(app, byName);
			}
			DbUtils utils = byName.get(dbName);
			if (utils == null) {
				utils = new DbUtils(app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
				byName.put(dbName, utils);
			}
			return utils;
		}
	}

	/** 插入，新行 id 写回实体的 id 字段 */
	public boolean saveBindingId(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		try {
			long rowId = db.insertOrThrow(table(type), null, values(entity));
			Field id = idField(type);
			if (id != null) {
				Class<?> t = id.getType();
				id.set(entity, (t == long.class || t == Long.class) ? (Object) rowId : (Object) (int) rowId);
			}
			return rowId != -1;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** 按实体的 id 更新所有列 */
	public void update(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		try {
			Field id = idField(type);
			db.update(table(type), values(entity), ID + " = ?", new String[] { String.valueOf(id.get(entity)) });
		} catch (Exception e) { // 也包括没有 id 字段
			throw new DbException(e);
		}
	}

	public void delete(Class<?> type, WhereBuilder where) throws DbException {
		try {
			String sql = "DELETE FROM " + table(type);
			if (where != null) {
				db.execSQL(sql + " WHERE " + where, where.getArgs());
			} else {
				db.execSQL(sql);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** 没有行时返回空列表 */
	public <T> List<T> findAll(Class<T> type) throws DbException {
		// The table is created on first use, so an entity class that was never saved gives an
		// empty list here; xUtils 2 instead returns null while the entity's table does not exist.
		return query(type, null, null, false);
	}

	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		WhereBuilder where = selector.getWhere();
		List<T> list = (List<T>) query(selector.getEntityType(), where == null ? null : where.toString(),
				where == null ? null : where.getArgs(), true);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> T findById(Class<T> type, Object id) throws DbException {
		List<T> list = query(type, ID + " = ?", new Object[] { id }, true);
		return list.isEmpty() ? null : list.get(0);
	}

	private <T> List<T> query(Class<T> type, String where, Object[] args, boolean first) throws DbException {
		List<T> result = new ArrayList<T>();
		Cursor c = null;
		try {
			String sql = "SELECT * FROM " + table(type) + (where == null ? "" : " WHERE " + where)
					+ (first ? " LIMIT 1" : "");
			String[] sArgs = null;
			if (args != null) {
				sArgs = new String[args.length];
				for (int i = 0; i < args.length; i++) {
					sArgs[i] = String.valueOf(args[i]);
				}
			}
			c = db.rawQuery(sql, sArgs);
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T entity = ctor.newInstance();
				for (Field f : columns(type, true)) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0) {
						read(c, i, f, entity);
					}
				}
				result.add(entity);
			}
			return result;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** 表名；第一次用时建表 */
	private String table(Class<?> type) {
		String name = "\"" + type.getName().replace('.', '_') + "\"";
		synchronized (tables) {
			if (!tables.contains(type)) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
				String sep = "";
				for (Field f : columns(type, true)) {
					sql.append(sep).append('"').append(f.getName()).append("\" ")
							.append(ID.equals(f.getName()) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
					sep = ", ";
				}
				db.execSQL(sql.append(')').toString());
				tables.add(type);
			}
		}
		return name;
	}

	private static List<Field> columns(Class<?> type, boolean withId) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
						|| (!withId && ID.equals(f.getName()))) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field idField(Class<?> type) {
		for (Field f : columns(type, true)) {
			if (ID.equals(f.getName())) {
				return f;
			}
		}
		return null;
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private static ContentValues values(Object entity) throws IllegalAccessException {
		ContentValues cv = new ContentValues();
		for (Field f : columns(entity.getClass(), false)) {
			Object v = f.get(entity);
			String k = f.getName();
			if (v == null) {
				cv.putNull(k);
			} else if (v instanceof Boolean) {
				cv.put(k, ((Boolean) v) ? 1 : 0);
			} else if (v instanceof Integer || v instanceof Long) {
				cv.put(k, ((Number) v).longValue());
			} else if (v instanceof Double || v instanceof Float) {
				cv.put(k, ((Number) v).doubleValue());
			} else {
				cv.put(k, String.valueOf(v));
			}
		}
		return cv;
	}

	/**
	 * Only these field types are read back here; xUtils 2 also has column converters for types
	 * such as java.util.Date (kept as milliseconds), short, byte, char and byte[].
	 */
	private static void read(Cursor c, int i, Field f, Object entity) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (c.isNull(i)) {
			if (!t.isPrimitive()) {
				f.set(entity, null);
			}
		} else if (t == String.class) {
			f.set(entity, c.getString(i));
		} else if (t == int.class || t == Integer.class) {
			f.set(entity, c.getInt(i));
		} else if (t == long.class || t == Long.class) {
			f.set(entity, c.getLong(i));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(entity, c.getInt(i) != 0);
		} else if (t == double.class || t == Double.class) {
			f.set(entity, c.getDouble(i));
		} else if (t == float.class || t == Float.class) {
			f.set(entity, c.getFloat(i));
		}
		// 其他类型存为文本，读不回来
	}
}

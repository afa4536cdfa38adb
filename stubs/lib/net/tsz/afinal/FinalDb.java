/*
 * Replacement for afinal's FinalDb (afinal is not served by any registry): keeps each bean class
 * in a table of the named SQLite database, one column per field, "id" as the generated key.
 * Values are bound as parameters; deleteByWhere takes the caller's where clause.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shares one FinalDb per database path, reopening it once closed, and creates a table per bean
 * class on first use from its non-static, non-transient fields. save inserts a bean and writes the
 * generated key back into its id field; findAll rebuilds beans in id order through the no-argument
 * constructor.
 */
public class FinalDb {
	private static final Map<String, FinalDb> dbs = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private FinalDb(Context context, String dbName) {
		db = context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	public static FinalDb create(Context context, String dbName) {
		String key = context.getDatabasePath(dbName).getPath();
		synchronized (dbs) {
			FinalDb fdb = dbs.get(key);
			if (fdb == null || !fdb.db.isOpen()) {
				fdb = new FinalDb(context, dbName);
				dbs.put(key, fdb);
			}
			return fdb;
		}
	}

	public static FinalDb create(Context context, String dbName, boolean isDebug) {
		// isDebug is ignored here, while afinal's create uses it to turn on logging of the SQL it
		// runs.
		return create(context, dbName);
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(clazz)) {
				if (f.getName().equals("id"))
					continue;
				Object v = f.get(entity);
				if (v == null)
					values.putNull(f.getName());
				else if (v instanceof Boolean)
					values.put(f.getName(), (Boolean) v ? 1 : 0);
				else if (v instanceof Double || v instanceof Float)
					values.put(f.getName(), ((Number) v).doubleValue());
				else if (v instanceof Number)
					values.put(f.getName(), ((Number) v).longValue());
				else
					values.put(f.getName(), v.toString());
			}
			long id = db.insert(table(clazz), null, values);
			Field idField = idField(clazz);
			if (idField != null && id >= 0) {
				if (idField.getType() == int.class || idField.getType() == Integer.class)
					idField.set(entity, (int) id);
				else
					idField.set(entity, id);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public <T> List<T> findAll(Class<T> clazz) {
		checkTable(clazz);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table(clazz), null, null, null, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : columns(clazz)) {
					int i = cursor.getColumnIndex(f.getName());
					if (i >= 0 && !cursor.isNull(i))
						f.set(entity, read(cursor, i, f.getType()));
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		checkTable(clazz);
		db.delete(table(clazz), strWhere, null);
	}

	private static Object read(Cursor c, int i, Class<?> type) {
		if (type == int.class || type == Integer.class)
			return c.getInt(i);
		if (type == long.class || type == Long.class)
			return c.getLong(i);
		if (type == boolean.class || type == Boolean.class)
			return c.getInt(i) != 0;
		if (type == double.class || type == Double.class)
			return c.getDouble(i);
		if (type == float.class || type == Float.class)
			return c.getFloat(i);
		return c.getString(i);
	}

	private void checkTable(Class<?> clazz) {
		if (tables.contains(clazz))
			return;
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(clazz))
				.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(clazz)) {
			if (!f.getName().equals("id"))
				sql.append(", ").append(f.getName());
		}
		db.execSQL(sql.append(")").toString());
		tables.add(clazz);
	}

	private static String table(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	private static Field idField(Class<?> clazz) {
		for (Field f : columns(clazz)) {
			if (f.getName().equals("id"))
				return f;
		}
		return null;
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic())
				continue;
			f.setAccessible(true);
			fields.add(f);
		}
		return fields;
	}
}

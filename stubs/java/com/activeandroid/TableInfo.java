package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ActiveAndroid's table description of a Model class: the table name from @Table and
 * the @Column fields (of the class and its superclasses up to Model) with their SQLite types. It
 * builds the CREATE TABLE statement, turns a model into column values and runs the SELECT and
 * DELETE statements of the query classes, with the where-arguments bound as parameters.
 */
public final class TableInfo {

	static final String ID = "Id";

	private static final Map<Class<?>, TableInfo> INFOS = new HashMap<Class<?>, TableInfo>();

	private final Class<?> type;
	private final String name;
	private final List<Field> fields = new ArrayList<Field>();

	private TableInfo(Class<?> type) {
		this.type = type;
		// A class without @Table throws NullPointerException in this stub, whereas ActiveAndroid
		// uses the class's simple name as the table name.
		this.name = type.getAnnotation(Table.class).name();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
	}

	public static synchronized TableInfo of(Class<?> type) {
		TableInfo info = INFOS.get(type);
		if (info == null) {
			info = new TableInfo(type);
			INFOS.put(type, info);
		}
		return info;
	}

	public String getName() {
		return name;
	}

	String getCreateSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (").append(ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : fields) {
			sql.append(", ").append(columnName(field)).append(' ').append(sqlType(field.getType()));
		}
		return sql.append(')').toString();
	}

	ContentValues toValues(Model model) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields) {
				Object value = field.get(model);
				String column = columnName(field);
				if (value == null) {
					values.putNull(column);
				} else if (value instanceof Boolean) {
					values.put(column, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof String) {
					values.put(column, (String) value);
				} else if (value instanceof Double || value instanceof Float) {
					values.put(column, ((Number) value).doubleValue());
				} else {
					values.put(column, ((Number) value).longValue());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/**
	 * Rows of this table matching where (null for all), in the given order (null for none), at
	 * most limit rows (null for no limit).
	 */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> select(String where, Object[] args, String orderBy, String limit) {
		List<T> rows = new ArrayList<T>();
		Cursor cursor = ActiveAndroid.getDatabase().query(name, null, where, toStrings(args), null, null, orderBy,
				limit);
		try {
			while (cursor.moveToNext()) {
				T row = (T) type.newInstance();
				row.setRowId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
				for (Field field : fields) {
					int index = cursor.getColumnIndexOrThrow(columnName(field));
					if (!cursor.isNull(index) || !field.getType().isPrimitive()) {
						field.set(row, read(cursor, index, field.getType()));
					}
				}
				rows.add(row);
			}
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return rows;
	}

	/**
	 * Deletes the rows matching where (null for all).
	 */
	public void delete(String where, Object[] args) {
		ActiveAndroid.getDatabase().delete(name, where, toStrings(args));
	}

	private static String columnName(Field field) {
		return field.getAnnotation(Column.class).name();
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		} else if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		} else if (t == long.class || t == Long.class || t == int.class || t == Integer.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		// This stub maps only strings, numbers and booleans and throws for anything else, whereas
		// ActiveAndroid also stores Model-typed fields as integer foreign keys and enums as text.
		throw new IllegalArgumentException("No column type for " + t);
	}

	private static Object read(Cursor cursor, int index, Class<?> t) {
		if (cursor.isNull(index)) {
			return null;
		} else if (t == String.class) {
			return cursor.getString(index);
		} else if (t == long.class || t == Long.class) {
			return cursor.getLong(index);
		} else if (t == int.class || t == Integer.class) {
			return cursor.getInt(index);
		} else if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (t == double.class || t == Double.class) {
			return cursor.getDouble(index);
		} else {
			return cursor.getFloat(index);
		}
	}

	private static String[] toStrings(Object[] args) {
		if (args == null || args.length == 0) {
			return null;
		}
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			if (arg instanceof Boolean) {
				strings[i] = ((Boolean) arg) ? "1" : "0";
			} else {
				strings[i] = String.valueOf(arg);
			}
		}
		return strings;
	}
}

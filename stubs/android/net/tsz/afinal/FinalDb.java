package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for afinal's FinalDb (the afinal jar is not served): one table per class, named after
 * it, with a column for each int, long, float, double, boolean or String field and "id" as the
 * auto-increment key. Values always go in as parameters.
 */
public class FinalDb {
	private final SQLiteDatabase db;

	private FinalDb(Context context, String dbName) {
		this.db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	public static FinalDb create(Context context, String dbName) {
		return new FinalDb(context, dbName);
	}

	public void dropDb() {
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ?",
				new String[] { "table", "sqlite_%" });
		List<String> tables = new ArrayList<String>();
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		for (String table : tables) {
			db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
		}
	}

	public void save(Object entity) {
		ensureTable(entity.getClass());
		ContentValues values = values(entity);
		values.remove("id");
		// The table is named after the simple class name here; afinal names it after the full
		// class name with dots replaced by underscores, unless a @Table annotation names it.
		long id = db.insert(entity.getClass().getSimpleName(), null, values);
		try {
			Field field = entity.getClass().getDeclaredField("id");
			field.setAccessible(true);
			// afinal's save leaves the entity's id unset (its saveBindId sets it); this stub
			// always writes the new row id into an int id field.
			if (field.getType() == int.class) {
				field.setInt(entity, (int) id);
			}
		} catch (Exception ignored) {
			// a class without an id field keeps no key
		}
	}

	public void update(Object entity) {
		ensureTable(entity.getClass());
		ContentValues values = values(entity);
		String id = values.getAsString("id");
		db.update(entity.getClass().getSimpleName(), values, "id = ?", new String[] { id });
	}

	public void deleteById(Class<?> cls, Object id) {
		ensureTable(cls);
		db.delete(cls.getSimpleName(), "id = ?", new String[] { String.valueOf(id) });
	}

	public <T> List<T> findAllByWhere(Class<T> cls, String where) {
		ensureTable(cls);
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(cls.getSimpleName(), null, where, null, null, null, null);
		try {
			while (c.moveToNext()) {
				T entity = cls.newInstance();
				for (Field field : columns(cls)) {
					int index = c.getColumnIndex(field.getName());
					if (index < 0 || c.isNull(index)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == int.class) {
						field.setInt(entity, c.getInt(index));
					} else if (type == long.class) {
						field.setLong(entity, c.getLong(index));
					} else if (type == float.class) {
						field.setFloat(entity, c.getFloat(index));
					} else if (type == double.class) {
						field.setDouble(entity, c.getDouble(index));
					} else if (type == boolean.class) {
						field.setBoolean(entity, c.getInt(index) != 0);
					} else {
						field.set(entity, c.getString(index));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private void ensureTable(Class<?> cls) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + cls.getSimpleName()
				+ "\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns(cls)) {
			if (!field.getName().equals("id")) {
				sql.append(", \"").append(field.getName()).append('"');
			}
		}
		db.execSQL(sql.append(')').toString());
	}

	private static List<Field> columns(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : cls.getDeclaredFields()) {
			int mod = field.getModifiers();
			Class<?> type = field.getType();
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
				continue;
			}
			// Only primitives and String become columns; afinal also maps Date fields and honours
			// annotations such as @Id and @Table, which are ignored here.
			if (type.isPrimitive() || type == String.class) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(entity.getClass())) {
				Object value = field.get(entity);
				if (value instanceof Boolean) {
					value = ((Boolean) value) ? 1 : 0;
				}
				values.put(field.getName(), value == null ? null : value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}
}

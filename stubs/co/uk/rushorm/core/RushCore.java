// Stand-in for the RushORM library (co.uk.rushorm, served by no registry): a small ORM over android.database.sqlite.
// Each Rush class is a table rush_<class> with rush_id and one column per field; @RushList lists and Rush-typed fields
// are child objects, saved and loaded with their parent and linked in rush_joins; custom columns (RushColumn) store
// other field types. Ids are kept per object (by identity), as objects carry no id field.
package co.uk.rushorm.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import co.uk.rushorm.android.AndroidInitializeConfig;
import co.uk.rushorm.core.annotations.RushList;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RushCore {
    private static final String JOINS = "rush_joins";
    private static RushCore instance;

    private final SQLiteDatabase db;
    private final List<RushColumn<?>> columns;
    private final Set<String> tables = new HashSet<>();
    private final Map<Class<?>, List<Field>> fields = new HashMap<>();
    private final Map<Key, Long> ids = new HashMap<>();
    private final ReferenceQueue<Object> gone = new ReferenceQueue<>();

    private RushCore(SQLiteDatabase db, List<RushColumn<?>> columns) {
        this.db = db;
        this.columns = columns;
        db.execSQL("CREATE TABLE IF NOT EXISTS " + JOINS
                + " (parent_table TEXT, parent_id INTEGER, field TEXT, child_table TEXT, child_id INTEGER, pos INTEGER)");
    }

    public static void initialize(AndroidInitializeConfig config) {
        instance = new RushCore(config.context.openOrCreateDatabase("rush.db", Context.MODE_PRIVATE, null), config.columns);
        for (Class<?> clazz : config.classes) instance.ensureTable(clazz);
    }

    public static RushCore getInstance() {
        return instance;
    }

    static String table(Class<?> clazz) {
        return "rush_" + clazz.getName().replace('.', '_').replace('$', '_');
    }

    public synchronized void save(Rush object) {
        db.beginTransaction();
        try {
            store(object);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void save(Rush object, RushCallback callback) {
        save(object);
        if (callback != null) callback.complete();
    }

    public void saveOnlyWithoutConflict(Rush object) {
        save(object);
    }

    public synchronized String getId(Rush object) {
        Long id = ids.get(new Key(object, null));
        return id == null ? null : id.toString();
    }

    public synchronized void delete(Rush object) {
        if (object == null) return;
        Long id = ids.remove(new Key(object, null));
        if (id == null) return;
        String table = table(object.getClass());
        db.delete(table, "rush_id=?", new String[]{id.toString()});
        db.delete(JOINS, "(parent_table=? AND parent_id=?) OR (child_table=? AND child_id=?)",
                new String[]{table, id.toString(), table, id.toString()});
    }

    public void delete(Rush object, RushCallback callback) {
        delete(object);
        if (callback != null) callback.complete();
    }

    public synchronized void delete(List<? extends Rush> objects) {
        if (objects != null) for (Rush object : objects) delete(object);
    }

    public synchronized void deleteAll(Class<? extends Rush> clazz) {
        String table = ensureTable(clazz);
        db.delete(table, null, null);
        db.delete(JOINS, "parent_table=? OR child_table=?", new String[]{table, table});
    }

    public synchronized void clearDatabase() {
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'rush_%'", null)) {
            while (c.moveToNext()) db.delete('"' + c.getString(0) + '"', null, null);
        }
        ids.clear();
    }

    synchronized <T extends Rush> List<T> find(Class<T> clazz, String where, List<String> args, String order) {
        String sql = "SELECT * FROM \"" + ensureTable(clazz) + '"' + (where.isEmpty() ? "" : " WHERE " + where)
                + (order.isEmpty() ? "" : " ORDER BY " + order);
        List<T> found = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args.toArray(new String[0]))) {
            while (c.moveToNext()) found.add(load(clazz, c));
        }
        return found;
    }

    String sqlValue(Object value) {
        if (value instanceof Boolean) return (Boolean) value ? "1" : "0";
        if (value instanceof Date) return String.valueOf(((Date) value).getTime());
        if (value instanceof Rush) return getId((Rush) value);
        return value.toString();
    }

    private long store(Rush object) {
        Class<?> clazz = object.getClass();
        String table = ensureTable(clazz);
        Long id = ids.get(new Key(object, null));
        List<Field> plain = new ArrayList<>();
        List<Field> children = new ArrayList<>();
        for (Field f : fields(clazz)) (isChild(f) ? children : plain).add(f);
        StringBuilder names = new StringBuilder("rush_id");
        StringBuilder marks = new StringBuilder("?");
        for (Field f : plain) {
            names.append(",\"").append(f.getName()).append('"');
            marks.append(",?");
        }
        SQLiteStatement insert = db.compileStatement("INSERT OR REPLACE INTO \"" + table + "\" (" + names + ") VALUES (" + marks + ")");
        if (id == null) insert.bindNull(1); else insert.bindLong(1, id);
        for (int i = 0; i < plain.size(); i++) bind(insert, i + 2, plain.get(i), get(plain.get(i), object));
        long newId = insert.executeInsert();
        insert.close();
        purge();
        ids.put(new Key(object, gone), newId);
        db.delete(JOINS, "parent_table=? AND parent_id=?", new String[]{table, String.valueOf(newId)});
        for (Field f : children) {
            Object value = get(f, object);
            List<?> list = value instanceof List ? (List<?>) value : value == null ? Collections.emptyList() : Collections.singletonList(value);
            int pos = 0;
            for (Object child : list) {
                if (child == null) continue;
                long childId = store((Rush) child);
                db.execSQL("INSERT INTO " + JOINS + " VALUES (?,?,?,?,?,?)",
                        new Object[]{table, newId, f.getName(), table(child.getClass()), childId, pos++});
            }
        }
        return newId;
    }

    private <T> T load(Class<T> clazz, Cursor c) {
        try {
            java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            long id = c.getLong(c.getColumnIndexOrThrow("rush_id"));
            for (Field f : fields(clazz)) {
                if (isChild(f)) {
                    RushList list = f.getAnnotation(RushList.class);
                    List<Object> kids = children(table(clazz), id, f.getName(), list != null ? list.classType() : f.getType());
                    if (list != null) f.set(object, kids);
                    else if (!kids.isEmpty()) f.set(object, kids.get(0));
                    continue;
                }
                int i = c.getColumnIndex(f.getName());
                Object value = i < 0 || c.isNull(i) ? null : read(c, i, f.getType());
                if (value != null || !f.getType().isPrimitive()) f.set(object, value);
            }
            purge();
            ids.put(new Key(object, gone), id);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("RushORM cannot load " + clazz.getName(), e);
        }
    }

    private List<Object> children(String parentTable, long parentId, String field, Class<?> childClass) {
        List<Object> kids = new ArrayList<>();
        String childTable = ensureTable(childClass);
        try (Cursor c = db.rawQuery("SELECT t.* FROM " + JOINS + " j JOIN \"" + childTable + "\" t ON t.rush_id=j.child_id"
                        + " WHERE j.parent_table=? AND j.parent_id=? AND j.field=? AND j.child_table=? ORDER BY j.pos",
                new String[]{parentTable, String.valueOf(parentId), field, childTable})) {
            while (c.moveToNext()) kids.add(load(childClass, c));
        }
        return kids;
    }

    private String ensureTable(Class<?> clazz) {
        String table = table(clazz);
        if (tables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (rush_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(clazz)) {
                if (!isChild(f)) sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return table;
    }

    private List<Field> fields(Class<?> clazz) {
        List<Field> list = fields.get(clazz);
        if (list != null) return list;
        list = new ArrayList<>();
        for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                if (!isChild(f) && sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        fields.put(clazz, list);
        return list;
    }

    private static boolean isChild(Field f) {
        return f.isAnnotationPresent(RushList.class) || Rush.class.isAssignableFrom(f.getType());
    }

    private String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class || t == Short.class
                || t == boolean.class || t == Boolean.class || t == Date.class) return "INTEGER";
        RushColumn<?> column = column(t);
        return column == null ? null : column.sqlColumnType();
    }

    private RushColumn<?> column(Class<?> t) {
        for (RushColumn<?> column : columns) {
            for (Class<?> supported : column.classesColumnSupports()) if (supported.isAssignableFrom(t)) return column;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void bind(SQLiteStatement s, int i, Field f, Object v) {
        if (v == null) s.bindNull(i);
        else if (v instanceof Boolean) s.bindLong(i, (Boolean) v ? 1 : 0);
        else if (v instanceof Date) s.bindLong(i, ((Date) v).getTime());
        else if (v instanceof Double || v instanceof Float) s.bindDouble(i, ((Number) v).doubleValue());
        else if (v instanceof Number) s.bindLong(i, ((Number) v).longValue());
        else if (v instanceof String) s.bindString(i, (String) v);
        else {
            String text = ((RushColumn<Object>) column(f.getType())).serialize(v, plain -> plain);
            if (text == null) s.bindNull(i); else s.bindString(i, text);
        }
    }

    private Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == boolean.class || t == Boolean.class) return c.getLong(i) != 0;
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == Date.class) return new Date(c.getLong(i));
        return column(t).deserialize(c.getString(i));
    }

    private static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void purge() {
        for (Reference<?> r; (r = gone.poll()) != null; ) ids.remove(r);
    }

    /** An object's identity, held weakly, as the key of its id. */
    private static final class Key extends WeakReference<Object> {
        private final int hash;

        Key(Object object, ReferenceQueue<Object> queue) {
            super(object, queue);
            hash = System.identityHashCode(object);
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object o) {
            return o == this || o instanceof Key && get() != null && get() == ((Key) o).get();
        }
    }
}

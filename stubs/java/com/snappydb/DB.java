// Stand-in for snappydb (not served): called members only. A sorted map of keys to serialised
// values, written through to one file.
package com.snappydb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every entry is held in memory, and the whole map is rewritten to one file through Java
 * serialisation after each put, and after each del that removes a key, unlike snappydb, which
 * keeps entries in a LevelDB database and serialises values with Kryo.
 */
public class DB {

    private final File file;
    private final TreeMap<String, byte[]> entries;

    @SuppressWarnings("unchecked")
    DB(File file) throws SnappydbException {
        this.file = file;
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                entries = (TreeMap<String, byte[]>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new SnappydbException("Unable to read " + file, e);
            }
        } else {
            entries = new TreeMap<>();
        }
    }

    private void flush() throws SnappydbException {
        File tmp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(entries);
        } catch (IOException e) {
            throw new SnappydbException("Unable to write " + file, e);
        }
        if (!tmp.renameTo(file)) {
            throw new SnappydbException("Unable to replace " + file);
        }
    }

    public synchronized void put(String key, Serializable value) throws SnappydbException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes) {
            {
                enableReplaceObject(true);
            }

            @Override
            protected Object replaceObject(Object obj) {
                return obj instanceof Map && keepsEntriesOutside(obj.getClass()) ? new MapEntries((Map<?, ?>) obj) : obj;
            }
        }) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new SnappydbException("Unable to serialise " + key, e);
        }
        entries.put(key, bytes.toByteArray());
        flush();
    }

    private Object read(String key) throws SnappydbException {
        byte[] bytes = entries.get(key);
        if (bytes == null) {
            throw new SnappydbException("Key not found: " + key);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                try {
                    return Class.forName(desc.getName(), false, loader != null ? loader : DB.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }

            {
                enableResolveObject(true);
            }

            @Override
            protected Object resolveObject(Object obj) throws IOException {
                return obj instanceof MapEntries ? ((MapEntries) obj).toMap() : obj;
            }
        }) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new SnappydbException("Unable to read " + key, e);
        }
    }

    /** True when a map's entries live in a superclass outside the JDK that Java serialisation skips (e.g. support ArrayMap). */
    private static boolean keepsEntriesOutside(Class<?> type) {
        for (Class<?> c = type; c != null && Map.class.isAssignableFrom(c); c = c.getSuperclass()) {
            if (!Serializable.class.isAssignableFrom(c)) {
                return !c.getName().startsWith("java.");
            }
        }
        return false;
    }

    /** Such a map stored as its type and entries, and built again from them on reading. */
    private static final class MapEntries implements Serializable {
        private static final long serialVersionUID = 1L;
        private final Class<?> type;
        private final LinkedHashMap<Object, Object> entries;

        MapEntries(Map<?, ?> map) {
            type = map.getClass();
            entries = new LinkedHashMap<>(map);
        }

        @SuppressWarnings("unchecked")
        Object toMap() throws IOException {
            try {
                Map<Object, Object> map = (Map<Object, Object>) type.getDeclaredConstructor().newInstance();
                map.putAll(entries);
                return map;
            } catch (ReflectiveOperationException e) {
                throw new IOException("Unable to build " + type.getName(), e);
            }
        }
    }

    public synchronized String get(String key) throws SnappydbException {
        Object value = read(key);
        if (!(value instanceof String)) {
            throw new SnappydbException("Not a string: " + key);
        }
        return (String) value;
    }

    public synchronized <T extends Serializable> T get(String key, Class<T> className) throws SnappydbException {
        Object value = read(key);
        if (!className.isInstance(value)) {
            throw new SnappydbException("Not a " + className.getName() + ": " + key);
        }
        return className.cast(value);
    }

    public synchronized String[] findKeys(String prefix) throws SnappydbException {
        List<String> keys = new ArrayList<>();
        for (String key : entries.tailMap(prefix, true).keySet()) {
            if (!key.startsWith(prefix)) {
                break;
            }
            keys.add(key);
        }
        return keys.toArray(new String[0]);
    }

    public synchronized void del(String key) throws SnappydbException {
        if (entries.remove(key) != null) {
            flush();
        }
    }
}

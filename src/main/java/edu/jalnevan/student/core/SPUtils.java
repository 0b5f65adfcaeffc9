/*
 * Static helpers over the app's default SharedPreferences, each keyed by an SpConstant's string
 * name. init must run first, because every helper uses the shared sp field and it is null until
 * then. Primitives are stored directly. Objects, lists and maps are Java-serialized,
 * Base64-encoded and saved as one string, and the matching getters reverse those steps.
 * Serialization failures are printed and swallowed: a put leaves the previous value in place, and
 * a get returns null.
 */
package edu.jalnevan.student.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//SharedPreference工具类

public class SPUtils {

    private SPUtils() {
        //工具类，私有构造
    }

    /**
     * Volatile so that a reference set by init on one thread is seen by the others. Any helper
     * called before init throws NullPointerException.
     */
    private volatile static SharedPreferences sp;

    //初始化
    public static SharedPreferences init(Context context) {
        // Stores the application context, so the static field does not hold on to an Activity.
        // Calling init again just replaces the reference.
        sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sp;
    }

    //存取基础类型
    public static void putString(SpConstant key, String value) {
        // apply() updates memory right away and writes to disk in the background, reporting no
        // result.
        sp.edit().putString(key.getName(), value).apply();
    }

    //写入object
    public static void putObject(SpConstant key, Object object) {
        // Putting a null string removes the key in SharedPreferences, so getObject later returns
        // null through its contains check.
        if (object == null) {
            sp.edit().putString(key.getName(), null).apply();
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oom = null;
            try {
                oom = new ObjectOutputStream(out);
                // The whole object graph must be Serializable. If it is not, writeObject throws
                // NotSerializableException, an IOException caught below, and nothing is stored.
                oom.writeObject(object);
                // Base64 turns the binary stream into text that fits in a string preference.
                // Decoding with the platform charset works because Base64 output is plain ASCII.
                String objVal = new String(Base64.getEncoder().encode(out.toByteArray()));
                sp.edit().putString(key.getName(), objVal).apply();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    out.close();
                    if (oom != null) oom.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static <T> void putList(SpConstant key, List<T> list) {
        if (list == null) {
            sp.edit().putString(key.getName(), null).apply();
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oom = null;
            try {
                oom = new ObjectOutputStream(out);
                // Writes the element count first so getList knows how many objects to read back.
                // The layout is the count, then each element in iteration order.
                oom.writeInt(list.size());
                for (T obj : list) {
                    oom.writeObject(obj);
                }
                // flush moves writeInt's block-data buffer into out before toByteArray reads it.
                // Without it, trailing bytes could be missing from the stored string.
                oom.flush();
                String objVal = new String(Base64.getEncoder().encode(out.toByteArray()));
                sp.edit().putString(key.getName(), objVal).apply();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    out.close();
                    if (oom != null) oom.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static <T> void putMap(SpConstant key, Map<String, T> map) {
        if (map == null) {
            sp.edit().putString(key.getName(), null).apply();
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oom = null;
            try {
                oom = new ObjectOutputStream(out);
                // The layout is the entry count, then each key as modified UTF-8 followed by its
                // value, which is the order getMap reads. A null key makes writeUTF throw
                // NullPointerException, which is not caught here.
                oom.writeInt(map.size());
                for (String k : map.keySet()) {
                    oom.writeUTF(k);
                    oom.writeObject(map.get(k));
                }
                oom.flush();
                String objVal = new String(Base64.getEncoder().encode(out.toByteArray()));
                sp.edit().putString(key.getName(), objVal).apply();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    out.close();
                    if (oom != null) oom.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void putInt(SpConstant key, int value) {
        sp.edit().putInt(key.getName(), value).apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getObject(SpConstant key) {
        Object o;
        // An absent key returns null before any decoding.
        if (!sp.contains(key.getName())) return null;
        String objVal = sp.getString(key.getName(), null);
        if (objVal == null) return null;
        // Text that is not valid Base64, such as a value written by putString under the same key,
        // makes decode throw IllegalArgumentException, which is not caught.
        byte[] buff = Base64.getDecoder().decode(objVal);
        ByteArrayInputStream in = new ByteArrayInputStream(buff);
        ObjectInputStream oim = null;
        try {
            oim = new ObjectInputStream(in);
            o = oim.readObject();
            // The cast is unchecked. A wrong T fails only later, with ClassCastException where the
            // caller uses the value.
            return (T) o;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
                if (oim != null) oim.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when reading failed. The finally block has already closed both streams.
        return null;
    }

    public static <T> Map<String, T> getMap(SpConstant key) {
        if (!sp.contains(key.getName())) return null;
        String objVal = sp.getString(key.getName(), null);
        if (objVal == null) return null;
        byte[] buff = Base64.getDecoder().decode(objVal);
        ByteArrayInputStream in = new ByteArrayInputStream(buff);
        ObjectInputStream oim = null;
        try {
            oim = new ObjectInputStream(in);
            // Entries go into a new HashMap, so any ordering the written map had is lost.
            Map<String, T> map = new HashMap<>();
            String k;
            // Reads the count, then that many key/value pairs, mirroring putMap. A stored count of
            // 0 gives an empty map, not null.
            int count = oim.readInt();
            for (int i = 0; i < count; i++) {
                k = oim.readUTF();
                map.put(k, (T) oim.readObject());
            }
            return map;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
                if (oim != null) oim.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static <T> List<T> getList(SpConstant key) {
        if (!sp.contains(key.getName())) return null;
        String objVal = sp.getString(key.getName(), null);
        if (objVal == null) return null;
        byte[] buff = Base64.getDecoder().decode(objVal);
        ByteArrayInputStream in = new ByteArrayInputStream(buff);
        ObjectInputStream oim = null;
        try {
            oim = new ObjectInputStream(in);
            List<T> list = new ArrayList<>();
            // Mirrors putList by reading the count, then the elements in order. An empty list
            // comes back as an empty ArrayList.
            int count = oim.readInt();
            for (int i = 0; i < count; i++) {
                list.add((T) oim.readObject());
            }
            return list;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
                if (oim != null) oim.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void putBoolean(SpConstant key, boolean value) {
        sp.edit().putBoolean(key.getName(), value).apply();
    }

    public static void putFloat(SpConstant key, float value) {
        sp.edit().putFloat(key.getName(), value).apply();
    }

    public static void putLong(SpConstant key, long value) {
        sp.edit().putLong(key.getName(), value).apply();
    }

    //带默认值的get方法
    public static String getString(SpConstant key, String defaultValue) {
        // Returns defaultValue only when the key is absent. A key holding another type, for
        // example one written by putInt, throws ClassCastException.
        return sp.getString(key.getName(), defaultValue);
    }

    public static String getString(SpConstant key) {
        // An absent key reads as an empty string, not null.
        return sp.getString(key.getName(), "");
    }

    public static int getInt(SpConstant key, int defaultValue) {
        return sp.getInt(key.getName(), defaultValue);
    }

    public static int getInt(SpConstant key) {
        // An absent key reads as 0, the same as a stored 0. Use the overload with a default to
        // tell the two apart.
        return sp.getInt(key.getName(), 0);
    }

    public static boolean getBoolean(SpConstant key, boolean defaultValue) {
        return sp.getBoolean(key.getName(), defaultValue);
    }

    public static boolean getBoolean(SpConstant key) {
        return sp.getBoolean(key.getName(), false);
    }

    public static float getFloat(SpConstant key, float defaultValue) {
        return sp.getFloat(key.getName(), defaultValue);
    }

    public static float getFloat(SpConstant key) {
        return sp.getFloat(key.getName(), 0);
    }

    public static long getLong(SpConstant key, long defaultValue) {
        return sp.getLong(key.getName(), defaultValue);
    }

    public static long getLong(SpConstant key) {
        return sp.getLong(key.getName(), 0L);
    }

}

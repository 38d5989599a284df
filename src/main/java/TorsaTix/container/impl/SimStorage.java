/*
 * Gives each named plugin a key/value store with two independent spaces: an in-memory
 * ConcurrentHashMap and a text file per key on disk. The persistent flag chooses the space on each
 * call, so a key saved with one flag is not seen when fetched with the other. Every failure ends
 * in null or a silently skipped write, never an exception.
 */
package TorsaTix.container.impl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个插件（按名字）的对象存储。persistent 为 true 的对象以文本存在 files/storage/名字/键 下，否则只在内存里；
 * 取出时用类型的 String 构造（JSONObject、JSONArray、String 等）还原。没有或还原不了时为 null。
 */
public class SimStorage {
    private final String name;
    private final Map<String, Object> memory = new ConcurrentHashMap<String, Object>();

    public SimStorage(String name) {
        this.name = name;
    }

    public <T> T fetchObject(String key, Class<T> type, boolean persistent) {
        try {
            if (!persistent) {
                Object o = memory.get(key);
                // isInstance is false for null, so a missing key and a value of another type both
                // yield null instead of throwing ClassCastException.
                return type.isInstance(o) ? type.cast(o) : null;
            }
            File f = file(key);
            if (!f.exists()) {
                return null;
            }
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            // The type needs a public constructor taking one String, such as JSONObject(String),
            // which parses the text. A type without one, or text that the constructor rejects,
            // lands in the catch and gives null.
            return type.getConstructor(String.class).newInstance(text);
        } catch (Exception e) {
            return null;
        }
    }

    public void saveObject(String key, Object value, boolean persistent) {
        if (!persistent) {
            // A null value throws NullPointerException here, because ConcurrentHashMap rejects
            // null values.
            memory.put(key, value);
            return;
        }
        try {
            File f = file(key);
            f.getParentFile().mkdirs();
            // The value is stored as String.valueOf text, so null is written as "null". A round
            // trip works only when the type's String constructor accepts its own toString output.
            Files.write(f.toPath(), String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            //ignores
        }
    }

    private File file(String key) {
        // Path is files/storage/<name>/<key>. It needs NeoContext.i to exist, so a SimContainer
        // must have been constructed first; otherwise the NullPointerException is caught, a fetch
        // gives null and a save is dropped.
        return new File(new File(new File(NeoContext.i.getContext().getFilesDir(), "storage"), name), key);
    }
}

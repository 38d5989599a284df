/*
 * Stores values by Java serialization, one file per key under one directory. Reads use
 * ObjectInputStream. Writes go through a ".tmp" sibling that is renamed over the key file. All
 * three methods synchronize on the instance only, so two instances built with the same name do not
 * lock each other out.
 */
package TorsaTix.skeleton;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 一个插件（按名字）的配置，保存在 files/configs/名字/键 下；先写临时文件再改名，写到一半不会留下坏文件。
 */
public class SafeConfigs implements Configurable {
    private final File dir;

    public SafeConfigs(Context ctx, String name) {
        // Nothing touches the disk until the first write, so building an instance never fails.
        dir = new File(new File(ctx.getFilesDir(), "configs"), name);
    }

    @Override
    public synchronized Object getObjectFromFile(String key) {
        File f = new File(dir, key);
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            // Values must be Serializable. A corrupt file or a class that no longer matches the
            // stored form gives null, the same as a missing key.
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public synchronized void putObjectToFile(String key, Object value) {
        // The result of mkdirs is not checked. If the directory cannot be created, opening the
        // temp file fails and the catch below handles it.
        dir.mkdirs();
        File tmp = new File(dir, key + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(value);
        } catch (Exception e) {
            // Any write error, including a value that cannot be serialized, removes the temp file
            // and leaves the previous value untouched. The caller is not told.
            tmp.delete();
            return;
        }
        // The key file changes only here, after try-with-resources has closed the finished temp
        // file, so a reader never sees a half-written value.
        tmp.renameTo(new File(dir, key));
    }

    @Override
    public synchronized void deleteFile(String key) {
        new File(dir, key).delete();
    }
}

package util;

import android.content.Context;

import constants.DataConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps serializable values under string keys in the app's files (folder DataConstants.dataFolder),
 * so they outlive the process. get reads the file each time: every caller gets its own copy.
 */
public class DataCache {

    private final File folder;

    private DataCache(File folder) {
        this.folder = folder;
    }

    public static DataCache getInstance(Context context) {
        return new DataCache(new File(context.getFilesDir(), DataConstants.dataFolder));
    }

    /** Keys are plan names (any text), so the file is named by the key's bytes in hex. */
    private File fileOf(String key) {
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            name.append(String.format("%02x", b));
        }
        return new File(folder, name.toString());
    }

    public void put(String key, Object value) {
        folder.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The value stored under key, or null when there is none. */
    public Object get(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void remove(String key) {
        fileOf(key).delete();
    }
}

/*
 * Keeps one file per key in a directory, written through an Editor and read back through a
 * Snapshot. open creates the directory and compares the app version with the text of the version
 * file, deleting every file there when they differ. edit hands out at most one Editor per key,
 * tracked in the editing set. The Editor writes to key.tmp and commit renames it to key, so get,
 * which only checks for key, never sees a half-written file. Each Editor must end in commit or
 * abort, which release the key.
 */
package com.cyveto.coplay.push;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * 磁盘缓存：每个key一个文件。写入先写到 key.tmp，commit 时改名，所以 get 只会读到写完的文件。
 * 版本号与上次打开时不同则清空缓存。
 */
public final class DiskCache {
    /**
     * Holds the app version as UTF-8 text; it lives in the same directory as the entries.
     */
    private static final String VERSION_FILE = "cache.version";

    private final File directory;
    /**
     * Keys that have an open Editor; guarded by the cache's monitor.
     */
    private final Set<String> editing = new HashSet<>();

    private DiskCache(File directory) {
        this.directory = directory;
    }

    public static DiskCache open(File directory, int appVersion) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("can't create " + directory);
        }
        File versionFile = new File(directory, VERSION_FILE);
        String version = String.valueOf(appVersion);
        // A missing or unreadable version file gives null, which never equals the version, so the
        // first open also clears the directory. Example: stored "3", appVersion 4, so "4" differs
        // and everything is deleted.
        if (!version.equals(readText(versionFile))) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    // This also deletes the version file, which is written again just below.
                    file.delete();
                }
            }
            FileOutputStream out = new FileOutputStream(versionFile);
            try {
                out.write(version.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        return new DiskCache(directory);
    }

    private static String readText(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // The whole file is read with one read call into a buffer sized to its length.
                byte[] bytes = new byte[(int) file.length()];
                int read = in.read(bytes);
                // Math.max turns a -1 end-of-stream result into an empty string.
                return new String(bytes, 0, Math.max(read, 0), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 已写完的缓存，没有则返回null
     */
    public synchronized Snapshot get(String key) {
        File file = new File(directory, key);
        return file.isFile() ? new Snapshot(file) : null;
    }

    /**
     * 开始写入，同一key正在写时返回null
     */
    public synchronized Editor edit(String key) {
        // Set.add returns false when the key is already there, so a second edit of a key still
        // being written gets null.
        if (!editing.add(key)) {
            return null;
        }
        return new Editor(key);
    }

    /**
     * Synchronized on the same monitor as edit, so releasing and claiming a key never interleave.
     */
    private synchronized void endEdit(String key) {
        editing.remove(key);
    }

    public static final class Snapshot {
        private final File file;

        private Snapshot(File file) {
            this.file = file;
        }

        /**
         * Opens a new stream on each call; the caller closes it.
         */
        public InputStream getInputStream() throws FileNotFoundException {
            return new FileInputStream(file);
        }
    }

    /**
     * Not static: it uses the cache's directory and endEdit.
     */
    public final class Editor {
        private final String key;
        private final File tmpFile;
        private OutputStream out;

        private Editor(String key) {
            this.key = key;
            this.tmpFile = new File(directory, key + ".tmp");
        }

        public OutputStream newOutputStream() throws FileNotFoundException {
            // Each call truncates the temp file again; only the latest stream is kept for closing.
            out = new FileOutputStream(tmpFile);
            return out;
        }

        public void commit() throws IOException {
            try {
                closeQuietly();
                File file = new File(directory, key);
                // renameTo reports failure by returning false; the temp file is then removed and
                // the key's old entry, if any, is left as it was.
                if (!tmpFile.renameTo(file)) {
                    tmpFile.delete();
                    throw new IOException("can't commit " + key);
                }
            } finally {
                // Runs even when the rename fails, so the key is always released.
                endEdit(key);
            }
        }

        public void abort() {
            closeQuietly();
            tmpFile.delete();
            endEdit(key);
        }

        private void closeQuietly() {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

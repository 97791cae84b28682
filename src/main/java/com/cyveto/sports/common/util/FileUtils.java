/*
 * File helpers that read a whole text file, overwrite a file with a string after creating its
 * parent directories, and build the app-private path of star.json. Read and write failures are
 * rethrown as RuntimeException rather than returned, and the stream is closed through IoUtils in
 * both cases.
 */
package com.cyveto.sports.common.util;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public final class FileUtils {

    /**
     * 读取文件内容
     *
     * @param path 文件路径
     * @return The string that read, or null if the path is not a file.
     */
    @Nullable
    public static StringBuilder readFile(String path, String charset) {
        File file = new File(path);
        StringBuilder content = new StringBuilder("");
        // A missing path or a directory returns null, not an empty builder.
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            // Read all lines
            InputStreamReader is = new InputStreamReader(new FileInputStream(
                    file), charset);
            reader = new BufferedReader(is);
            String line = null;
            boolean first = true;
            // Lines are joined with \r\n and get no trailing break, so a file holding a, newline,
            // b, newline reads as a\r\nb whatever its original line endings.
            while ((line = reader.readLine()) != null) {
                if (!first) {
                    content.append("\r\n");
                }
                first = false;
                content.append(line);
            }
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            IoUtils.close(reader);
        }
        return content;
    }

    /**
     * 写入文件
     *
     * @param path    路径
     * @param content 内容
     * @return true写入成功 false写入失败
     */
    public static boolean writeFile(String path, String content) {
        boolean result = false;

        // Empty content returns false without touching the file; past this check the method either
        // returns true or throws.
        if (StringUtils.isEmpty(content)) {
            return result;
        }

        FileWriter fw = null;

        try {
            createParentDirs(path);
            // Opened with append set to false, so any existing content is replaced.
            fw = new FileWriter(path, false);
            fw.write(content);
            result = true;
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            IoUtils.close(fw);
        }

        return result;
    }

    /**
     * 创建文件所在的父目录
     *
     * @return 目录已存在或创建成功返回true
     */
    public static boolean createParentDirs(String path) {
        String parent = null;
        if (!StringUtils.isEmpty(path)) {
            // For /data/files/star.json the last separator gives the parent /data/files; a bare
            // name like star.json or a root-level /star.json leaves the parent empty, and the
            // method returns false.
            int i = path.lastIndexOf(File.separator);
            if (i == -1) {
                parent = "";//NOSONAR
            } else {
                parent = path.substring(0, i);
            }
        }

        if (!StringUtils.isEmpty(parent)) {
            File dir = new File(parent);
            if (dir.exists() && dir.isDirectory()) {
                return true;
            } else {
                return dir.mkdirs();
            }

        }
        return false;

    }

    public static String getStarJsonPath(Context context) {
        return context.getFilesDir().getPath() + File.separator + "star.json";
    }
}

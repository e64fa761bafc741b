/*
 * Writes files and directory trees into a zip archive, and extracts an archive into a target
 * directory. zipFiles opens the output stream and hands it to addToZip, which recurses through
 * directories and throws on any failure so zipFiles can delete the partial archive. unzip checks
 * free storage against a running total of entry sizes and writes each entry under the target.
 * isInsideDir keeps extracted paths within the target. In path strings '*' is turned into '/' both
 * when zipping and when extracting.
 */
package com.briribex.pdfreader.utils;

import android.content.Context;

import com.briribex.pdfreader.utils.file.CloseUtils;
import com.briribex.pdfreader.utils.prefs.PrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 压缩zip
 */

public class ZipUtils {
    /**
     * dir中的文件递归进zip
     *
     * @param zipFileName 要保存的zip文件名
     * @param pathName    zip内路径， eg: "abc*def*ghi"
     * @param dir         要压缩的文件路径数组
     */
    public static boolean zipFiles(String zipFileName, String pathName, List<String> dir) {
        // An existing file is truncated by the stream. Any exception here, including a file that
        // addToZip cannot read or write, deletes the partial zip and returns false.
        File zip = null;
        try {
            zip = new File(zipFileName);
            if (!zip.exists())
                zip.createNewFile();
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
            addToZip(zos, pathName, dir);
            // Closing writes the zip's central directory; an archive whose stream is never closed
            // cannot be read.
            zos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (zip != null) {
                zip.delete();
            }
            return false;
        }
    }


    /**
     * 将文件及其子目录中的文件插入zip的目录中
     *
     * @param path eg: "xyz*abc*"
     * @param list 要写入的文件或目录路径
     */
    public static void addToZip(ZipOutputStream zos, String path, List<String> list) {
        FileInputStream in;
        // '*' becomes '/' and a trailing slash is added if missing. Example: "abc*def" becomes
        // "abc/def/".
        String path2 = path.replaceAll("\\*", "/");
        path2 = path2.endsWith("/") ? path2 : path2 + "/";
        try {
            byte[] buf = new byte[1024];
            for (int i = 0; i < list.size(); i++) {
                File file = new File(list.get(i));
                if (!file.isDirectory()) {
                    in = new FileInputStream(file);
                    // The entry name joins the prefix, the file name and the file's absolute path.
                    // unzip cuts names at their last "/storage", so for files under /storage that
                    // suffix is dropped on extraction. Example:
                    // "abc/a.pdf/storage/emulated/0/a.pdf" unzips as "abc/a.pdf".
                    zos.putNextEntry(new ZipEntry(path2 + file.getName() + file.getAbsolutePath()));//这个path2="abc/"
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        zos.write(buf, 0, len);
                    }
                    zos.closeEntry();
                    in.close();
                } else {
                    // listFiles returns null for an unreadable directory. Treating that as empty
                    // still records the directory's own entry.
                    File[] files = file.listFiles();
                    if (files == null) {
                        files = new File[0];
                    }
                    String newPath = file.getName().replaceAll("\\*", "/");
                    newPath = newPath.endsWith("/") ? newPath : newPath + "/";
                    // In the zip format a name ending in '/' marks a directory entry. The children
                    // are then written under that prefix by the recursive call.
                    zos.putNextEntry(new ZipEntry(path2 + newPath));
                    List<String> list1 = new ArrayList<>();
                    for (File value : files) {
                        list1.add(value.getAbsolutePath());
                    }
                    addToZip(zos, path2 + newPath, list1);
                }
            }
        } catch (Exception e) {
            // An exception ends the rest of this level's list and is passed on, so zipFiles
            // deletes the incomplete archive and returns false.
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }


    /**
     * 解压缩 ZIP 文件。
     *
     * @param zipPath 要解压缩的 ZIP 文件
     */
    public static boolean unzipFile(Context context, String zipPath, String targetPath) {
        return unzip(context, new File(zipPath), targetPath);
    }

    /**
     * 解压缩 ZIP 文件。
     *
     * @param zipFile ZIP 文件
     */
    public static boolean unzip(Context context, File zipFile, String targetPath) {
        // suc becomes true once every entry has been visited without an exception, even if some
        // entries were skipped for space or path reasons.
        boolean suc = false;
        long leftMemory = AppUtils2.getAvailableStorage();
        File targetFile = new File(targetPath);
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }
        ZipFile zf = null;
        try {
            zf = new ZipFile(zipFile);
            long size = 0;
            for (Enumeration entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                // getSize is the uncompressed size, and it is -1 when the archive does not record
                // it, which lowers the total.
                size += entry.getSize();
                InputStream in;
                // The test uses the running total, not this entry alone, and needs more than three
                // times it free. Example: with 900 reported free and entries of 100 and 250, 100 *
                // 3 = 300 passes but 350 * 3 = 1050 fails. The second entry is skipped, a flag is
                // saved in prefs, and later entries are still tried.
                if (leftMemory > size * 3) {
                    String pathName = entry.getName();
                    if (entry.getName().lastIndexOf("/storage") != -1) {
                        pathName = entry.getName().substring(0, entry.getName().lastIndexOf("/storage"));
                    }
                    String str = targetPath + "/" + pathName;
                    str = str.replaceAll("\\*", "/");
                    // Entries whose path resolves outside targetPath, for example through "../",
                    // are skipped instead of written.
                    if (!isInsideDir(targetFile, new File(str))) {
                        continue;
                    }
                    // Creates the parent directory. For a directory entry such as "docs/" the path
                    // ends in '/', so this creates the directory itself, and the isDirectory check
                    // below then skips the entry.
                    File pathFile = new File(str.substring(0, str.lastIndexOf('/')));
                    if (!pathFile.exists()) {
                        pathFile.mkdirs();
                    }

                    if (new File(str).isDirectory()) {
                        continue;
                    }
                    in = zf.getInputStream(entry);
                    // FileOutputStream truncates any existing file of the same name.
                    OutputStream out = new FileOutputStream(str);
                    byte[] buf1 = new byte[1024];
                    int len;
                    while ((len = in.read(buf1)) > 0) {
                        out.write(buf1, 0, len);
                    }
                    in.close();
                    out.close();
                } else {
                    // 存储空间不足
                    PrefsHelper.getInstance().putString2(context, "fullName", "Full", "full");
                }
            }
            suc = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the ZipFile whether or not extraction failed.
            CloseUtils.closeQuietly(zf);
        }
        return suc;
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links. The separator is
     * appended to the base before the prefix test, so a sibling such as /data/out2 is not taken as
     * inside /data/out.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

}

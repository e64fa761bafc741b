/*
 * Static helpers for file work: creating, renaming, moving, copying and deleting files and
 * folders, with access probes, name checks, size formatting, charset guessing, extension filtering
 * and whole-file reads alongside. Moves and copies first pick a free target name through
 * getUniqueFile, then either renameCachedFiles followed by renameTo, or copyFile, which hands its
 * streams to copyStream. Deletes go through deleteFileAndRecords, which calls deleteCachedFiles
 * for each regular file it removes. The shared state is the RecentAndScanDao singleton and the
 * thumbnail directory from AppDirectories, where cache names are the absolute path with every
 * slash replaced by an underscore, followed by ".kd".
 */
package com.briribex.pdfreader.utils.file;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.orhanobut.logger.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static and the class keeps no state of its own; lasting effects go to the file
 * system, the DAO singleton and the thumbnail directory.
 */
@Deprecated
public class FileUtils {
    /**
     * Throws on any call, including a reflective one, so no instance can exist.
     */
    private FileUtils() {
        // cannot be instantiated
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 检查文件夹是否存在，如果不存在则新建文件夹
     *
     * @param appDir        父文件夹
     * @param newFolderName 新文件夹名
     */
    public static boolean createFolder(File appDir, String newFolderName) {
        // Returns true only when the folder did not exist and mkdir created it. An existing folder
        // gives false, and mkdir makes just one level, so appDir must already exist.
        File file = new File(appDir, newFolderName);
        if (file.exists() || !file.mkdir()) {
            return false;
        }

        return true;
    }

    /**
     * 检查重命名的文件是否存在，如果不存在则执行重命名操作
     *
     * @param appDir      父文件夹
     * @param oldFileName 文件原名
     * @param newFileName 新文件名
     */
    public static boolean renameFileInDirectory(Context context, File appDir, String oldFileName, String newFileName) {
        // A null old name gives false before any path is built.
        if (oldFileName == null) {
            return false;
        }

        File oldFile = new File(appDir, oldFileName);

        File newFile = null;
        if (oldFile.isFile()) {
            // The target is appDir/newFileName whether the source is a file or a folder.
            newFile = new File(appDir, newFileName);
        } else {
            newFile = new File(appDir, newFileName);
        }

        // An existing target of either kind blocks the rename and returns false, so nothing is
        // overwritten.
        if (!newFile.exists()) {
            if (oldFile.isFile()) {
                // Only regular files have records and thumbnails, so folders skip this step; the
                // records are moved before renameTo runs, whatever it then returns.
                renameCachedFiles(context, oldFile, newFile);
            }
            return oldFile.renameTo(newFile);
        } else {
            return false;
        }
    }

    /**
     * 移动文件到指定目录
     *
     * @param files     需要移动的目录或文件
     * @param directory 指定的目录
     */
    public static void copyFilesToDirectory(Context context, File input, List<File> files, String directory) {

        // A file whose parent is already the target directory is skipped, and later files are
        // still moved. The cached records follow each file to its new path before
        // the file itself is renamed.
        try {
            if (files == null || files.size() == 0) {
                return;
            }
            File newFile;
            for (File file : files) {
                // The comparison is on the exact path string, so a directory given with a trailing
                // slash never equals getParent(), and such a file gets a numbered name instead of
                // being skipped.
                if (directory.equals(file.getParent())) {
                    continue;
                } else {
                    // Files already in the target are skipped above, so getUniqueFile takes its
                    // other-directory branch here and the resource string does not appear in the
                    // name: a clash on a.pdf yields a1.pdf, then a2.pdf.
                    newFile = getUniqueFile(file, directory, context.getString(R.string.fileManager_fuben));
                    renameCachedFiles(context, file, newFile);
                    // renameTo moves rather than copies, so on success the source path is gone;
                    // the loop continues whatever it returns.
                    file.renameTo(newFile);
                }
            }

        } catch (Exception e) {
            // An exception ends the loop and leaves the later files where they were.
            e.printStackTrace();
        }
    }

    public static void copyFilesInBackground(final File input, final List<File> files, final String directoryPath, final String suffix) {

        // Returns at once on a null or empty list. Otherwise the copying runs on the TaskExecutor
        // thread, and this method returns before any file is written, so callers get no result.
        if (files == null || files.size() == 0) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The list is iterated on the executor thread after the caller has returned, so it
                // should not be changed in the meantime.
                for (File file : files) {
                    // A copy into the file's own folder takes the suffix form, so a.pdf with
                    // suffix S becomes a-S.pdf; a copy into another folder takes the numbered
                    // form, a1.pdf.
                    File newFile = getUniqueFile(file, directoryPath, suffix);
                    copyFile(file, newFile);
                }
            }
        };

        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * Picks a path under directory that does not exist yet, keeping the original name when it is
     * free. The message string is used only when the source already sits in directory. The split
     * is at the last dot, so a.tar.gz with message M becomes a.tar-M.gz.
     */
    private static File getUniqueFile(File file, String directory, String message) {
        File newFile = null;
        try {
            newFile = new File(directory, file.getName());
            if (newFile != null && newFile.exists()) {
                int counter = 1;
                String name = file.getName();
                String newName;
                // Same folder: the first candidate has no counter and later ones carry (counter)
                // from 2 upward, so a.pdf with message M gives a-M.pdf, then a-M(2).pdf, then
                // a-M(3).pdf. A name without a dot just gets the tail appended, as in notes-M.
                if (directory.equals(file.getParent())) {
                    // The loop ends only by returning a free name; the counter keeps growing until
                    // one is found.
                    while (true) {
                        if (counter > 1) {
                            int index = name.lastIndexOf(".");
                            if (index >= 0) {
                                newName = name.substring(0, index) + "-" + message + "(" + counter + ")" + name.substring(index);
                            } else {
                                newName = name + "-" + message + "(" + counter + ")";
                            }


                        } else {
                            int index = name.lastIndexOf(".");
                            if (index >= 0) {
                                newName = name.substring(0, index) + "-" + message + name.substring(index);
                            } else {
                                newName = name + "-" + message;
                            }
                        }
                        newFile = new File(directory, newName);
                        if (newFile != null && !newFile.exists()) {
                            return newFile;
                        }
                        counter++;
                    }
                } else {
                    // Other folder: the counter starts at 1 and goes before the extension with no
                    // separator, so a.pdf gives a1.pdf, then a2.pdf.
                    while (true) {
                        int index = name.lastIndexOf(".");
                        if (index >= 0) {
                            newName = name.substring(0, index) + counter + name.substring(index);
                        } else {
                            newName = name + counter;
                        }

                        newFile = new File(directory, newName);
                        if (newFile != null && !newFile.exists()) {
                            return newFile;
                        }
                        counter++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an exception this returns the last candidate built, which may exist, or null if
        // none was built.
        return newFile;
    }

    /**
     * fileNames must not be null. Paths are deleted in order and the loop stops at the first
     * failure. The result is that of the last attempt, so an empty list gives false and a failure
     * leaves the later paths untouched.
     */
    public static boolean deleteFiles(Context context, List<String> fileNames) {

        int fileNameSize = fileNames.size();
        boolean flag = false;
        for (int i = 0; i < fileNameSize; i++) {
            Logger.t(FileUtils.class.getSimpleName()).e("name:" + fileNames.get(i), new Object[0]);
            File file = new File(fileNames.get(i));
            flag = deleteFileAndRecords(context, file);
            if (!flag) {
                break;
            }
        }

        return flag;

    }

    /**
     * Recursive delete that also clears the records and thumbnails of each regular file it
     * removes. A directory is deleted only after all its children succeed. The first child that
     * fails returns false and leaves its remaining siblings and the directory in place.
     */
    private static boolean deleteFileAndRecords(Context context, File file) {

        boolean flag = false;
        Logger.t(FileUtils.class.getSimpleName()).e("fileName:" + file.getName(), new Object[0]);

        if (file.isFile()) {
            flag = file.delete();
            // Records and thumbnails are cleared even when delete() returned false.
            deleteCachedFiles(context, file);
        } else {
            File[] deletefile = file.listFiles();
            // An empty or unlistable directory is deleted directly; directories have no records of
            // their own to clear.
            if (deletefile == null || deletefile.length <= 0) {
                flag = file.delete();
            } else {
                int length = deletefile.length;
                for (File file1 : deletefile) {
                    flag = deleteFileAndRecords(context, file1);
                    if (!flag) {
                        return false;
                    }
                }
                flag = file.delete();
            }

        }
        return flag;
    }

    /**
     * Clears only the recent records for the given paths; the files and their thumbnails stay.
     * Null or empty input gives false and anything else gives true, since deleteRecent's outcome
     * is not consulted.
     */
    public static boolean removeCachedFiles(Context context, List<String> fileNames) {
        boolean flag = true;
        if (fileNames == null || fileNames.size() == 0) {
            return false;
        }
        for (String fileName : fileNames) {
            Logger.t(FileUtils.class.getSimpleName()).e("name:" + fileName, new Object[0]);
            RecentAndScanDao.getInstance().deleteRecent(fileName);
        }

        return flag;
    }

    private static void deleteCachedFiles(Context context, final File file) {
        RecentAndScanDao.getInstance().deleteRecent(file.getAbsolutePath());

        // The path is encoded by turning each slash into an underscore, so /sdcard/a.pdf matches
        // any cached name starting with _sdcard_a.pdf.kd, such as _sdcard_a.pdf.kd0.
        final String filePrefix = file.getAbsolutePath().replaceAll("/", "_");
        // This is the same thumbnail directory renameCachedFiles uses; if it is missing, listFiles
        // returns null, which the check below handles.
        File cacheDir = new File(AppDirectories.getThumbnailDir().getAbsolutePath());
        File[] files = cacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().startsWith(filePrefix + ".kd");
            }
        });

        if (files != null && files.length > 0) {
            for (File child : files) {
                // A failed delete of a thumbnail is ignored.
                child.delete();
            }
        }
    }

    /**
     * Moves the recent record from the old absolute path to the new one, then renames every
     * thumbnail of the old path to the new path's encoded name. Both File arguments are read only
     * for their paths, so this works before or after the real rename.
     */
    public static void renameCachedFiles(Context context, File fileOld, File fileNew) {
        RecentAndScanDao.getInstance().renameRecent(fileOld.getAbsolutePath(), fileNew.getAbsolutePath());
        final String oldFile = fileOld.getAbsolutePath().replaceAll("/", "_");
        String oldFileNew = fileNew.getAbsolutePath().replaceAll("/", "_");

        File cacheDir = new File(AppDirectories.getThumbnailDir().getAbsolutePath());
        File[] files = cacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();

                // Logs every entry scanned, not only the matches.
                Logger.t(FileUtils.class.getSimpleName()).e("name:" + name + "  fileOld:" + oldFile, new Object[0]);
                // Requiring the ".kd" right after the full encoded path keeps thumbnails of
                // a.pdf.bak from matching those of a.pdf.
                if (name.startsWith(oldFile + ".kd")) {
                    Logger.t(FileUtils.class.getSimpleName()).e("fileOld:" + oldFile, new Object[0]);
                    return true;
                }

                return false;
            }
        });

        if (files != null) {
            for (File child : files) {

                // Cached names contain no slash, so lastIndexOf returns -1 and the kept prefix is
                // empty. Each match is therefore renamed to the new encoded path plus .kd0, for
                // example _sdcard_b.pdf.kd0.
                String newName = child.getName().substring(0, child.getName().lastIndexOf("/") + 1) + oldFileNew + ".kd0";
                child.renameTo(new File(cacheDir, newName));
            }
        }
    }

    /**
     * Copies pathFrom into pathTo, creating the target or truncating an existing one. Returns
     * copyStream's result, or false on an IOException such as a missing source; by then the target
     * may already have been created.
     */
    public static boolean copyFile(File pathFrom, File pathTo) {

        boolean flag = false;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            if (!pathTo.exists()) {
                pathTo.createNewFile();
            }
            inputStream = new FileInputStream(pathFrom);
            outputStream = new FileOutputStream(pathTo);
            // copyStream takes ownership of both streams and closes them itself, so the closes
            // below act on streams that are already closed and have no further effect.
            flag = copyStream(inputStream, outputStream);

        } catch (IOException e) {
            e.printStackTrace();
            flag = false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }

    /**
     * Copies in 1 KB chunks until read returns -1, then flushes. Both streams are closed on every
     * path, output first. The result is true only when the whole copy and the flush succeed; any
     * exception gives false.
     */
    public static boolean copyStream(@NonNull InputStream inputStream, @NonNull OutputStream outputStream) {

        boolean flag = false;
        try {
            int len;
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;

        } finally {
            // close stream
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }


    /**
     * Copies inputFile into outputFolder under the same name, replacing any file already there.
     * Returns the new File, or null on any failure. The name is the text after the last slash of
     * the absolute path.
     */
    public static File copyFileToFolder(File inputFile, File outputFolder) {
        FileOutputStream outputStream = null;
        FileInputStream inputStream = null;
        File outputFile = null;
        try {
            // create new file
            String path = inputFile.getAbsolutePath();
            int index = path.lastIndexOf("/");
            String fileName = path.substring(index + 1);
            // create output folder
            if (!outputFolder.exists() && !outputFolder.mkdir()) {
                return null;
            }
            outputFile = new File(outputFolder, fileName);
            // delete old file if is already exist
            if (outputFile.exists() && !outputFile.delete()) {
                return null;
            }
            if (!outputFile.createNewFile()) {
                return null;
            }
            inputStream = new FileInputStream(inputFile);
            outputStream = new FileOutputStream(outputFile);
            int len;
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Null tells the caller the copy failed; the finally block closes the streams again.
            outputFile = null;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return outputFile;
    }

    /**
     * 删除该目录下的文件
     *
     * @param directory
     */
    public static void deleteFilesInDirectory(File directory) {
        // Deletes only direct children. File.delete fails on a non-empty subfolder, so such
        // folders stay, and no records or thumbnails are cleared.
        Logger.t(FileUtils.class.getSimpleName()).e("deleteFilesByDirectory:" + directory.getAbsolutePath(), new Object[0]);
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                Logger.t(FileUtils.class.getSimpleName()).e("deleteFilesByDirectory.name:" + file.getName(), new Object[0]);
                file.delete();
            }
        }
    }

    /**
     * Checks a name entered for a file and shows a toast giving the reason when it is rejected. A
     * null name or one longer than 85 characters gets the too-long message.
     */
    public static boolean isValidFileName(String fileName, Context context) {

        if (fileName == null || fileName.length() > 85) {
            ToastUtils.show(context, R.string.filename_toolong);
            return false;
        }

        boolean flag = false;
        // Covers names of two or more characters. The first character may not be whitespace or any
        // of \ / : * ? " < > |; middle characters follow the same rule but may be plain spaces;
        // the last also may not be a dot. So "my file" passes, while " a", "a." and "a/b" fail.
        Pattern pattern = Pattern.compile("[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$");
        Matcher matcher = pattern.matcher(fileName);
        flag = matcher.matches();
        if (flag) {
            return true;
        }
        // A single character passes only as a digit or a lowercase ASCII letter, so "A" or "_" is
        // rejected with the invalid-characters toast.
        Pattern pattern1 = Pattern.compile("\\d|[a-z]");
        Matcher matcher1 = pattern1.matcher(fileName);
        if (matcher1.matches()) {
            return true;
        }


        if (!flag) {
            ToastUtils.show(context, R.string.filename_contain);
        }

        return flag;
    }

    /**
     * Counts the direct entries of a directory, hidden ones and subfolders included. Null, a
     * regular file or an unlistable directory gives 0. The directory is listed twice, and the
     * count comes from the second listing.
     */
    public static int getFileCount(File f) {

        if (f != null) {
            if (f.isDirectory() && f.list() != null) {
                return f.list().length;
            }
        }
        return 0;
    }


    /**
     * 强力的判断某个文件是否可读
     *
     * @return
     */
    public static Boolean canRead(File f) {
        // Readable means a directory that can be listed, or an existing file whose first character
        // can be read. Returns a boxed Boolean that is never null.
        if (f == null) {
            return false;
        }

        if (f.isDirectory()) {
            //目录能列出子文件才视为可读
            try {
                // listFiles returns null when the directory cannot be read, which counts as
                // unreadable.
                File[] files = f.listFiles();
                if (files == null) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }

            return true;
        } else {
            //检查文件的存在性

            if (!f.exists()) {
                return false;
            }
            return canReadContent(f);
        }
    }

    /**
     * 检查文件的内容可读性
     *
     * @param f
     * @return
     */
    private static boolean canReadContent(File f) {
        if (f == null) {
            return false;
        }

        FileReader fr = null;
        try {
            //试图去读取文件
            fr = new FileReader(f);
            // One read() is enough: an empty file returns -1 without error and still counts as
            // readable, while a permission failure in the constructor throws and gives false.
            fr.read();
        } catch (IOException e) {
            return false;
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 强力的判断某个文件是否可写
     *
     * @param f
     * @return
     */
    public static Boolean canWrite(File f) {
        if (f == null) {
            return false;
        }

        if (f.isDirectory()) {
            //目录写入权限需要创建或删除测试文件

            try {
                // Directory writability is probed by creating, or appending to, a fixed-name file
                // inside the directory and then removing it, with deleteOnExit as the fallback
                // when removal fails.
                File child = new File(f, "canWriteTestDeleteOnExit.temp");
                boolean childExist = child.exists();
                if (childExist) {
                    //如果存在进行测试写入权限
                    //进行文件权限测试
                    boolean canWrite = canWriteContent(child);
                    //回复测试
                    if (!deleteFile(child)) {
                        // A probe file that already existed is removed here as well, even though
                        // canWriteContent leaves alone any file it did not create.
                        child.deleteOnExit();
                    }
                    return canWrite;
                } else {
                    //创建文件
                    boolean newFile = child.createNewFile();
                    //回复测试
                    if (newFile) {
                        //删除测试文件
                        if (!deleteFile(child)) {
                            //尽快删除
                            child.deleteOnExit();
                        }
                        return true;
                    } else {
                        // createNewFile returns false if the name appeared in the meantime, and
                        // this is reported as not writable.
                        return false;
                    }

                }
            } catch (Exception e) {
                // An IOException from createNewFile, such as permission denied, means not
                // writable.
                return false;
            }

        } else {
            // For a path that is not a directory, including one that does not exist, writing is
            // tested by appending.
            return canWriteContent(f);
        }
    }

    /**
     * 测试文件的内容写入
     *
     * @param f
     * @return
     */
    private static boolean canWriteContent(final File f) {
        if (f == null) {
            return false;
        }

        FileWriter f_write = null;
        boolean fileCreated = false;
        // Records whether the file is absent now, so that only a file created by this test is
        // removed afterwards.
        if (!f.exists()) {
            fileCreated = true;
        }

        // 只有写入成功后才删除新建的测试文件
        boolean written = false;
        try {
            //打开一个写文件器，构造函数中的第二个参数true表示以追加形 式写文件
            f_write = new FileWriter(f, true);
            f_write.write("");
            f_write.flush();
            written = true;
        } catch (IOException e) {
            // The finally block still closes the writer, and nothing is deleted because written is
            // still false.
            return false;
        } finally {
            if (f_write != null) {
                try {
                    f_write.close();
                    if (written && fileCreated) {
                        deleteFile(f);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 删除这个文件  包含子文件。
     *
     * @return
     */
    public static boolean deleteFile(File file) {
        // Removes the file or the whole tree; a path that does not exist counts as success.
        return deleteFileWithChildren(file, true);
    }

    /**
     * 删除这个文件
     *
     * @return
     */
    public static boolean deleteFileWithChildren(final File file, boolean withChild) {
        // Recursive delete that stops at the first child that fails. With withChild false the flag
        // is passed down as well, so every file in the tree is removed but the folders at every
        // level are kept.
        boolean isDeleted = true;
        if (!file.exists()) {
            return isDeleted;
        }
        if (file.isFile()) {
            return file.delete();
        } else {

            File[] childFiles = file.listFiles();
            // An unlistable directory leaves isDeleted true and the directory itself untouched.
            if (childFiles != null) {
                for (int i = 0; i < childFiles.length; i++) {
                    isDeleted = deleteFileWithChildren(childFiles[i], withChild);
                    if (!isDeleted) {
                        return false;
                    }
                }

                if (withChild) {
                    isDeleted = file.delete();
                }
            }
        }
        return isDeleted;
    }


    /**
     * 验证然后创建文件夹结构
     * Validate and create the filename input
     */
    public static void ensureExists(File file, boolean fileOptional) {
        // Creates the path and any missing parents. Parents are always made as folders; the path
        // itself becomes an empty file when fileOptional is true and a folder otherwise. Nothing
        // is returned, so callers check exists() if they need the outcome.
        if (file.exists()) {
            return;
        } else {
            if (!file.getParentFile().exists()) {
                // The recursion climbs until it finds an existing ancestor, then creates each
                // level on the way back down.
                ensureExists(file.getParentFile(), false);
            }
            //create file
            if (fileOptional) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                //createFolder
                file.mkdir();
            }
        }
    }

    /**
     * 将文件大小转变为合适的显示格式
     *
     * @param size
     */
    public static String formatFileSize(long size) {

        String formatFileSize;
        String unit = "MB";

        // Works from megabytes as a float. 1536 bytes is about 0.0015 MB, below 1, so it becomes
        // 1.5KB; 5242880 bytes is 5.0MB; exactly 1048576 bytes is not above 1 MB and shows as
        // 1024.0KB. String.format uses the default locale, so the decimal mark may be a comma.
        float mb = size / 1024f / 1024f;
        // Above 1048576 MB the value is divided by 1024 twice more and shown in TB; between 1024
        // MB and that point it is divided once and shown in GB.
        if (mb > 1024 * 1024) { //1TB
            mb = mb / 1024f / 1024f;
            unit = "TB";
        } else if (mb > 1024) { //1GB
            mb = mb / 1024f;
            unit = "GB";
        } else if (mb > 1) {
            unit = "MB";
        } else {
            mb = mb * 1024;
            unit = "KB";
        }

        formatFileSize = String.format("%.1f", mb) + unit;
        return formatFileSize;
    }

    /**
     * Guesses a charset name for a text file, and returns null if the file does not exist. A byte
     * order mark decides at once. Without one, the bytes are scanned from the start, and UTF-8 is
     * reported only when a valid three-byte sequence appears before anything that stops the scan;
     * otherwise the result is GBK.
     */
    public static String detectFileEncoding(String fileName) throws Exception {

        File file = new File(fileName);
        if (!file.exists()) return null;

        String charset = "GBK"; // Default to GBK character set
        byte[] first3Bytes = new byte[3];
        BufferedInputStream bis = null;
        try {
            boolean checked = false;
            bis =
                    new BufferedInputStream(new FileInputStream(file));
            // The mark lets reset return to the first byte after the three-byte peek; its limit of
            // 100 covers those 3 bytes.
            bis.mark(100);
            int read = bis.read(first3Bytes, 0, 3);
            // An empty file keeps GBK, and returning here still runs finally, which closes the
            // stream.
            if (read == -1) return charset; // Empty file, keep the default charset
            if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                charset = "UTF-16LE"; // UTF-16LE byte order mark
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
                charset = "UTF-16BE"; // UTF-16BE byte order mark
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB
                    && first3Bytes[2] == (byte) 0xBF) {
                charset = "UTF-8"; // UTF-8 byte order mark
                checked = true;
            }
            bis.reset();
            if (!checked) {
                // Bytes below 0x80 are skipped. A byte from 0xF0 up, or a lone continuation byte
                // 0x80–0xBF, ends the scan with GBK. A valid two-byte pair is passed over without
                // deciding, so text with only ASCII and two-byte sequences stays GBK. The first
                // valid three-byte sequence, such as E4 B8 AD, sets UTF-8.
                while ((read = bis.read()) != -1) {
                    if (read >= 0xF0)
                        break;
                    if (0x80 <= read && read <= 0xBF) // continuation byte without a lead byte
                        break;
                    if (0xC0 <= read && read <= 0xDF) {
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) // double byte character (UTF-8 2 bytes encoding)
                            continue;
                        else
                            break;
                    } else if (0xE0 <= read && read <= 0xEF) { // also possible triple byte character
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            read = bis.read();
                            if (0x80 <= read && read <= 0xBF) {
                                charset = "UTF-8";
                                break;
                            } else
                                break;
                        } else
                            break;
                    }
                }
            }
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(bis);
        }
        return charset;
    }

    public static String getFileExtension(String filePath) {

        // Returns the text after the last dot in lowercase, so Report.PDF gives pdf. With no dot,
        // lastIndexOf is -1 and the whole path comes back in lowercase; a dot in a folder name
        // counts, so dir.v2/file gives v2/file.
        return filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();

    }


    public static void openMediaFile(Context context, String type, String filePath) {

        try {
            if ("music".equals(type)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(AppUtils2.getFileUri(context, new File(filePath)), "audio/*");
                context.startActivity(intent);
            } else if ("video".equals(type)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(AppUtils2.getFileUri(context, new File(filePath)), "video/*");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本目录支持的文件类型列表
     * @param directory
     * @return
     */
    public synchronized static List<File> listSupportedFiles(File directory) {
        // Filters with the full FileTypes.allTypes list. Both listing methods synchronize on the
        // FileUtils class, so only one listing runs at a time across them.
        return listFilesWithExtensions(directory, FileTypes.allTypes);
    }

    /**
     * 获取本目录指定的文件类型
     * @param directory
     * @param validExtensions
     * @return
     */
    public synchronized static List<File> listFilesWithExtensions(File directory, final String[] validExtensions) {
        // Hidden entries are dropped, every visible folder is kept whatever its name, and files
        // are kept by extension.
        File[] files = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isHidden()) {
                    return false;
                }
                if (pathname.isDirectory()) {
                    return true;
                }
                return hasExtension(pathname.getName(), validExtensions);
            }
        });
        // An unlistable directory gives an empty list instead of null. Arrays.asList returns a
        // fixed-size list, so callers cannot add or remove entries.
        return files == null ? Arrays.<File>asList() : Arrays.asList(files);
    }


    /**
     * Only the name side is lowercased, and it must end with a dot plus an extension, so
     * extensions in validExtensions must be lowercase to match. A null or empty name gives false.
     */
    public static boolean hasExtension(String fileName, String[] validExtensions) {

        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(fileName);
        if (file.isDirectory() && !file.exists()) {
            return false;
        }
        boolean isFound = false;

        for (String extension : validExtensions) {
            if ((fileName != null) && fileName.toLowerCase().endsWith("." + extension)) {
                isFound = true;
                break;
            }
        }
        return isFound;
    }



    /*
    通过内存映射读取整个文件内容
    */
    public static byte[] readFileBytes(final String filePath) throws IOException {
        FileChannel fc = null;
        byte[] bufferBytes = null;
        try {
            // Maps the whole file read-only and copies it into one array. FileChannel.map rejects
            // sizes above Integer.MAX_VALUE, so larger files throw. An IOException is rethrown
            // after the channel is closed.
            RandomAccessFile rf = new RandomAccessFile(filePath, "r");

            fc = rf.getChannel();
            MappedByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size()).load();
            // Prints to standard output whether the mapped pages are resident in memory.
            System.out.println(byteBuffer.isLoaded());
            bufferBytes = new byte[(int) fc.size()];
            // An empty file yields a zero-length array.
            if (byteBuffer.remaining() > 0) {
                byteBuffer.get(bufferBytes, 0, byteBuffer.remaining());
            }
        } catch (IOException e) {
            throw e;
        } finally {
            CloseUtils.closeQuietly(fc);
        }
        return bufferBytes;
    }

    /**
     * 保存图片到指定的目录
     *
     * @param context
     * @param bitmap
     * @param destination
     * @return
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, File destination) {

        // Writes the bitmap as JPEG at quality 100 whatever the destination's extension, creating
        // any missing parent folders and the file first. Returns true when writing, flushing and
        // closing raise no IOException, and false otherwise.
        try {
            if (!destination.exists()) {
                destination.getParentFile().mkdirs();
                destination.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(destination);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } finally {
                // The inner finally closes the stream even if compress or flush throws.
                outputStream.close();
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }
}

package com.briribex.pdfreader.utils.file;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileUtils2 {

	public static File toFile(String filePath) {
		return isBlank(filePath) ? null : new File(filePath);
	}

	private static final String lineSeparator = System.getProperty("line.separator");
	private static final char[] emptyChars = {};

	/**
	 * 根据确定的文件重命名文件(只是换了一个名字)
	 * 
	 * @param originFile
	 *            确定的文件
	 * @param newName
	 *            新的名字(只是名字)
	 * @return true 如果重命名成功, 否则返回 false
	 */
	public static boolean renameFile(File originFile, String newName) {
		if (originFile == null) {
			return false;
		}
		if (!originFile.exists()) {
			return false;
		}
		if (isBlank(newName)) {
			return false;
		}

		if (newName.equals(originFile.getName())) {
			return true;
		}

		File newFile = new File(originFile.getParent() + File.separator + newName);
		return !newFile.exists() && originFile.renameTo(newFile);
	}

	/**
	 * 检查是否为现有的文件
	 * 
	 * @param file
	 *            Object File | 给定的路径
	 * @return true | false
	 */
	public static boolean isExistingFile(File file) {
		return file != null && file.exists() && file.isFile();
	}

	/**
	 * 创建文件夹
	 * 
	 * @return true 如果文件夹创建成功
	 */
	public static boolean createDirectory(File dir) {
		return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());

	}

	/**
	 * 创建新文件 如果文件的目录不存在，为新文件创建目录
	 * 
	 * @param file
	 *            文件路径
	 * @return true 如果文件创建成功
	 */
	public static boolean createFile(String file) {
		return createFile(toFile(file));
	}

	/**
	 * 创建新文件 如果文件的目录不存在，为新文件创建目录
	 * 
	 * @param file
	 *            Object File | The new Object File
	 * @return true 如果文件创建成功
	 */
	public static boolean createFile(File file) {
		if (file == null) {
			return false;
		}
		if (file.exists()) {
			return file.isFile();
		}
		if (!createDirectory(file.getParentFile())) {
			return false;
		}

		boolean fileCreated = false;
		try {
			fileCreated = file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fileCreated;
	}

	/**
	 * 删除文件
	 */
	public static boolean deleteFile(String filePath) {
		return deleteFile(toFile(filePath));
	}

	/**
	 * 删除文件
	 *
	 * @param file 删除文件
	 * @return true if delete success
	 */
	public static boolean deleteFile(File file) {
		return file != null && (!file.exists() || file.isFile() && file.delete());
	}

	public static String getReadableSize(String fileAbsolutePath) {
		long fp = getFileLength(fileAbsolutePath);
		if (fp == -1)
			return "";
		else
			return formatSize(fp);
	}

	public static long getFileLength(String fileAbsolutePath) {
		if (fileAbsolutePath.matches("")) {
			try {
				URL url = new URL(fileAbsolutePath);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.connect();
				if (conn.getResponseCode() == 200) {
					return conn.getContentLength();
				} else
					return -1;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return getFileLength(toFile(fileAbsolutePath));
	}

	/**
	 * 获取文件字节长度
	 * 
	 * @return 文件字节长度
	 */
	public static long getFileLength(File file) {
		if (!isExistingFile(file)) {
			return -1;
		}
		return file.length();
	}

	/**
	 * 根据文件路径获取文件名
	 * 
	 * @param file
	 *            给定的 File
	 * @return file name of the given the value
	 */
	public static String getFileName(File file) {
		if (file == null) {
			return null;
		} else {
			return getFileName(file.getAbsolutePath());
		}
	}

	/**
	 * 根据文件路径获取文件名
	 * 
	 * @param filePath
	 *            File path to get the name from
	 * @return file name of the given the value
	 */
	public static String getFileName(String filePath) {
		if (isBlank(filePath)) {
			return filePath;
		}

		int pos = filePath.lastIndexOf(File.separator);
		return (pos == -1) ? filePath : filePath.substring(pos + 1);
	}

	/**
	 * 根据文件路径获取文件名，不包括扩展名
	 * 
	 * @param file
	 *            Object File to get the name from
	 * @return file name of the file without extension
	 */
	public static String getFileNameWithoutExtension(File file) {
		if (file == null) {
			return null;
		} else {
			return getFileNameWithoutExtension(file.getPath());
		}
	}

	/**
	 * 根据文件路径获取文件名，不包括扩展名
	 * 
	 * @param filePath
	 *            File path to get the name from
	 * @return file name of the file without extension
	 */
	public static String getFileNameWithoutExtension(String filePath) {
		if (isBlank(filePath)) {
			return filePath;
		}

		int extensionPos = filePath.lastIndexOf('.');
		int lastSeparator = filePath.lastIndexOf(File.separator);

		if (lastSeparator == -1) {
			return (extensionPos == -1 ? filePath : filePath.substring(0, extensionPos));
		} else {
			if (extensionPos == -1 || lastSeparator > extensionPos) {
				return filePath.substring(lastSeparator + 1);
			} else {
				return filePath.substring(lastSeparator + 1, extensionPos);
			}
		}
	}

	/**
	 * Get extension of Object File
	 * 
	 * @param file
	 *            Object File
	 * @return the extension of the given Object File
	 */
	public static String getFileExtension(File file) {
		if (file == null) {
			return null;
		} else {
			return getFileExtension(file.getPath());
		}
	}

	/**
	 * Get extension of a File path
	 * 
	 * @param filePath
	 *            File path
	 * @return the extension of the given file path
	 */
	public static String getFileExtension(String filePath) {
		if (isBlank(filePath)) {
			return filePath;
		}

		int extensionPos = filePath.lastIndexOf('.');
		int lastSeparator = filePath.lastIndexOf(File.separator);

		if (extensionPos != -1 && lastSeparator < extensionPos) {
			return filePath.substring(extensionPos + 1);
		} else {
			return "";
		}
	}

	@SuppressLint("DefaultLocale")
	private static String formatSize(long sizeInByte) {
		if (sizeInByte < 0)
			return "shouldn't be less than zero!";
		else if (sizeInByte < 1024)
			return String.format("", (double) sizeInByte);
		else if (sizeInByte < 1048576)
			return String.format("", (double) sizeInByte / 1024);
		else if (sizeInByte < 1073741824)
			return String.format("", (double) sizeInByte / 1048576);
		else
			return String.format("", (double) sizeInByte / 1073741824);
	}

	private static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		int length = str.length();
		for (int i = 0; i < length; ++i) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}

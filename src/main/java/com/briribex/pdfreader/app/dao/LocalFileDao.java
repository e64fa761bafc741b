package com.briribex.pdfreader.app.dao;

import android.content.ContentValues;

import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.util.List;

import briribex.kmdatacenter.bean.response.UploadFileResponse;

import org.litepal.LitePal;

/**
 * 本地文件数据库操作
 */
public class LocalFileDao {

	/**
	 * function：通过文件名查找文件
	 *
	 * @param 	fileName	文件名
	 * @return	是否存在
	 */
	public static boolean existsByFileName(String fileName) {
		// Only files of the current account count.
		return LitePal.where("fileName = ? and account = ?", fileName,AppPrefs.getAccount()).count(LocalFileBean.class) > 0;
	}

	/**
	 * function：通过ID寻找文档
	 * @param uuid	文件ID
	 * @return	文件资源
	 */
	public static LocalFileBean findByUuid(String uuid) {
		// When several rows share the uuid within this account, the first one returned wins; null
		// when none match.
		List<LocalFileBean> localFileBeans = LitePal.where("uuid = ? and account = ?", uuid,AppPrefs.getAccount()).find(LocalFileBean.class);
		if (localFileBeans == null || localFileBeans.size() == 0) {
			return null;
		}
		return localFileBeans.get(0);
	}

	/**
	 * function：通过绝对路径查找文件
	 *
	 * @param 	absolutePath	绝对路径
	 * @return	文件资源
	 */
	public static LocalFileBean findByAbsolutePath(String absolutePath) {
		// First match within the current account; null when there is none.
		List<LocalFileBean> localFileBeans = LitePal.where("absolutePath = ? and account = ?", absolutePath,AppPrefs.getAccount()).find(LocalFileBean.class);
		if (localFileBeans == null || localFileBeans.size() == 0) {
			return null;
		}
		return localFileBeans.get(0);
	}

	/**
	 * function：删除文档
	 *
	 * @param localFileBean
	 *            本地文件 对象
	 */
	public synchronized static int deleteFile(LocalFileBean localFileBean) {
		// -1 means null or never saved, apart from a delete that removed 0 rows.
		if (localFileBean != null && localFileBean.isSaved()) {
			return localFileBean.delete();
		}
		return -1;
	}

	/**
	 * function：通过UUID删除文档
	 *
	 * @param uuid
	 *            文档UUID
	 */
	public synchronized static int deleteByUuid(String uuid) {
		// A uuid with no row in the current account gives -1.
		LocalFileBean localFileBean = findByUuid(uuid);
		if (localFileBean != null && localFileBean != null && localFileBean.isSaved()) {
			return localFileBean.delete();
		}
		return -1;
	}

	/**
	 * function：保存文档
	 *
	 * @param localFileBean
	 *            本地文档对象
	 */
	public synchronized static boolean saveFile(LocalFileBean localFileBean) {
		// Only inserts; an already saved bean returns false.
		if (localFileBean != null && !localFileBean.isSaved()) {
			return localFileBean.save();
		}
		return false;
	}

	/**
	 * function：更新文档
	 *
	 * @param localFileBean
	 *            本地文档 对象
	 */
	public synchronized static void updateFile(LocalFileBean localFileBean) {
		// Updates by primary key; a null or unsaved bean is ignored and nothing is reported back.
		if (localFileBean != null && localFileBean.isSaved()) {
			localFileBean.update(localFileBean.getId());
		}
	}

	/**
	 * function：更新文档
	 *
	 * @param uploadInfoResult
	 *            上传对象
	 *
	 * @param lastModifyTime
	 *            本地修改时间
	 */
	public synchronized static int updateFromCloud(UploadFileResponse uploadInfoResult,long lastModifyTime) {
		// Keys must match LocalFileBean column names, otherwise updateAll fails.
		ContentValues values = new ContentValues();
		values.put("uuid", uploadInfoResult.getId());
		values.put("cloudModifyTime", Long.valueOf(uploadInfoResult.getLast_modified_time()));
		values.put("localModifyTime", Long.valueOf(lastModifyTime));
		values.put("cloudFolder", uploadInfoResult.getFolder());
		values.put("size", Float.valueOf(uploadInfoResult.getSize()));
		values.put("download_link", uploadInfoResult.getDownload_link());
		values.put("account",AppPrefs.getAccount());
		// Matches rows with this file name in the current account only, and returns the number of
		// rows changed.
		return LitePal.updateAll(LocalFileBean.class, values, "fileName = ? and account = ?", uploadInfoResult.getFilename(),AppPrefs.getAccount());
	}

	/**
	 * function：更新云信息
	 *
	 * @param fileName
	 *            文档名称
	 * @param uuid
	 *            UUID
	 * @param cloudModifyTime
	 *            云编辑时间
	 *
	 */

	public synchronized static int updateCloudInfo(String fileName,String uuid,String cloudModifyTime) {
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("cloudModifyTime", cloudModifyTime);
		// Same match on fileName within the current account; only uuid and cloudModifyTime change.
		return LitePal.updateAll(LocalFileBean.class, values, "fileName = ? and account = ?", fileName,AppPrefs.getAccount());
	}
}

package com.briribex.pdfreader.app.dao;

import com.briribex.pdfreader.screen.main.model.TxtBookMarkInfo;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * Bookmarks of text documents, keyed by account, document name, parent path and position.
 */
public class TxtBookMarkDao {

    /**
     * function：是否已存在文档书签
     *
     * @param txtName
     *            文档名称
     * @param parentFile
     *            父文档路径
     * @param currentPosition
     *            当前位置
     */
    public synchronized static boolean existsBookmark(String txtName,String parentFile,float currentPosition) {
        // The position is bound as the text of its widened double value, so it equals the stored REAL exactly.
        return LitePal.where("userId = ? and txtName = ? and parentFile = ? and currentPosition = ?", AppPrefs.getAccount(), txtName, parentFile,String.valueOf((double) currentPosition)).count(TxtBookMarkInfo.class) > 0;
    }

    /**
     * function：保存书签信息
     *
     * @param txtName
     *            文档名称
     * @param parentFile
     *            父文档路径
     * @param currentStr
     *            当前字符串
     * @param currentPosition
     *            当前位置
     */
    public synchronized static void addBookmark(String txtName,String parentFile,String currentStr,float currentPosition) {

        // The saved row carries the same account that existsBookmark filters on.
        String userId = AppPrefs.getAccount();

        // A bookmark at the same position in the same document and account is never added twice.
        if (!existsBookmark(txtName,parentFile,currentPosition)) {
            TxtBookMarkInfo txtBookMarkInfo = new TxtBookMarkInfo();
            txtBookMarkInfo.setUserId(userId);
            txtBookMarkInfo.setParentFile(parentFile);
            txtBookMarkInfo.setTxtName(txtName);
            txtBookMarkInfo.setCurrentStr(currentStr);
            txtBookMarkInfo.setCurrentPosition(currentPosition);
            // modifyTime is the sort key for findBookmarks, newest first.
            txtBookMarkInfo.setModifyTime(System.currentTimeMillis());
            txtBookMarkInfo.save();
        }
    }

    /**
     * function：查找书签
     *
     * @param txtName
     *            文档名称
     * @param parentFile
     *            父文档路径
     */
    public synchronized static List<TxtBookMarkInfo> findBookmarks(String txtName,String parentFile) {

        String userId = AppPrefs.getAccount();

        // Returns null, not an empty list, when no bookmark exists, so callers must handle both
        // null and empty.
        if (countBookmarks(txtName,parentFile) <= 0) {
            return null;
        }


        List<TxtBookMarkInfo> beans = LitePal.where("userId = ? and txtName = ? and parentFile = ?", userId, txtName,parentFile).order("modifyTime desc").find(TxtBookMarkInfo.class);

        // A null query result still becomes an empty list.
        return (beans == null) ? new ArrayList<TxtBookMarkInfo>() : beans;
    }

    /**
     * function：查找书签数量
     *
     * @param txtName
     *            文档名称
     * @param parentFile
     *            父文档路径
     */
    public synchronized static int countBookmarks(String txtName,String parentFile) {
        return LitePal.where("userId = ? and txtName = ? and parentFile = ?", AppPrefs.getAccount(), txtName,parentFile).count(TxtBookMarkInfo.class);
    }

    /**
     * function：删除书签
     *
     * @param bookmarkId
     *            书签ID
     */
    public synchronized static int deleteBookmark(long bookmarkId) {
        // Deletes by primary key whatever the account; returns the number of rows removed.
        return LitePal.delete(TxtBookMarkInfo.class, bookmarkId);
    }
}

/*
 * Static LitePal helpers for ConvertTaskBean rows. The queries and the delete are scoped to the
 * member id read from AppPrefs at call time, so results follow whichever member is current.
 * Lookups return an empty list instead of null.
 */
package com.briribex.pdfreader.app.dao;

import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class ConvertTaskDao {

    /**
     * function：删除任务
     *
     * @param resourceName
     *            文件名
     * @param sourceType
     *            资源类型
     * @param targetType
     *            目标文件类型
     */
    public synchronized static void deleteTasksAsync(String resourceName, String sourceType, String targetType,
                                                     UpdateOrDeleteCallback updateOrDeleteCallback) {
        // Only the scheduling of the delete is synchronized; the rows are removed later on
        // LitePal's async path, and the callback receives the number of rows deleted.
        LitePal.deleteAllAsync(ConvertTaskBean.class,
                        "original_filename = ? and source_type = ? and target_type = ? and accountID = ?",
                        resourceName, sourceType, targetType, AppPrefs.getMemberId())
                .listen(updateOrDeleteCallback);
    }

    /**
     * function：保存任务
     *
     * @param convertTaskBean
     *            转换任务 对象
     */
    public synchronized static boolean saveTask(ConvertTaskBean convertTaskBean) {
        // Returns false for null or an already saved bean, so it never updates an existing task.
        if (convertTaskBean != null && !convertTaskBean.isSaved()) {
            return convertTaskBean.save();
        }
        return false;
    }

    /**
     * function：查找活动的转换任务
     *
     * @param name
     *            文件名
     * @param sourceType
     *            源文件类型
     * @param targetType
     *            目标类型
     */
    public synchronized static List<ConvertTaskBean> findActiveTasks(String name, String sourceType,
                                                                     String targetType) {
        // A task counts as active when its status is submiting, created, processing or worked, and
        // these spellings must match the stored values exactly. The OR group is in parentheses so
        // that the file name, type and account conditions apply to every status.
        List<ConvertTaskBean> convertTaskBeans = DataSupport
                .where("original_filename =? and (status=? or status=? or status=? or status=?) and source_type = ? and target_type = ? and accountID = ?",
                        name, "submiting", "created", "processing", "worked", sourceType,
                        targetType, AppPrefs.getMemberId())
                .find(ConvertTaskBean.class);
        return (convertTaskBeans == null) ? new ArrayList<ConvertTaskBean>() : convertTaskBeans;
    }

    /**
     * function：查找任务
     *
     * @param status
     *            任务状态
     */
    public static synchronized List<ConvertTaskBean> findTasksByStatus(String status) {
        // Matches the exact status together with the current member id.
        List<ConvertTaskBean> tasks = DataSupport.where("status = ? and accountID = ?", status, AppPrefs.getMemberId())
                .find(ConvertTaskBean.class);
        return (tasks == null) ? new ArrayList<>() : tasks;
    }
}

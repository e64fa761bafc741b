/*
 * Static LitePal helpers for DBOcrImgBean rows. They cover save-or-update, async delete and update
 * with callbacks, and a listing scoped to the current member id.
 */
package com.briribex.pdfreader.app.dao;

import com.briribex.pdfreader.model.DBOcrImgBean;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class OcrImageDao {
    /**
     * function：保存或更新图片
     *
     * @param bean
     *            文件对象
     */
    public static synchronized boolean saveOrUpdate(DBOcrImgBean bean) {
        //保存图片
        if (bean != null && !bean.isSaved()) {
            return bean.save();
        }
        //更新图片
        if (bean != null && bean.isSaved()) {
            // Success means exactly one row changed, so an update that touched no row returns
            // false.
            return (bean.update(bean.getId()) == 1);
        }
        return false;
    }

    /**
     * function：删除图片
     *
     * @param bean
     *            文档对象
     * @param updateOrDeleteCallback
     *            删除更新对象
     */
    public synchronized static void deleteImageAsync(DBOcrImgBean bean, UpdateOrDeleteCallback updateOrDeleteCallback) {
        if (bean != null && bean.isSaved()) {
            bean.deleteAsync().listen(updateOrDeleteCallback);
        } else {
            // When nothing can be deleted the callback still fires with -1, so a caller waiting on
            // it gets an answer; a null callback is skipped.
            if (updateOrDeleteCallback != null) {
                updateOrDeleteCallback.onFinish(-1);
            }

        }
    }

    /**
     * function：查找所有图片
     */
    public synchronized static List<DBOcrImgBean> findAll() {
        // Lists newest created_at first, filtered by the member id read from AppPrefs.
        return LitePal.where("accountID = ?", AppPrefs.getMemberId()).order("created_at desc")
                .find(DBOcrImgBean.class);

    }

    /**
     * function：修改图片
     *
     * @param bean
     *            文档对象
     * @param updateOrDeleteCallback
     *            更新或删除对象
     */
    public synchronized static void updateImageAsync(DBOcrImgBean bean, UpdateOrDeleteCallback updateOrDeleteCallback) {
        // A null or unsaved bean is ignored and the callback is never called, unlike in
        // deleteImageAsync.
        if (bean != null && bean.isSaved()) {
            bean.updateAsync(bean.getId()).listen(updateOrDeleteCallback);
        }
    }
}

/*
 * Static LitePal helpers that look up, save and delete Advertisement rows keyed by their slug
 * column.
 */
package com.briribex.pdfreader.app.dao;

import com.briribex.pdfreader.model.Advertisement;

import java.util.List;

import org.litepal.LitePal;

public class AdvertisementDao {

    /**
     * function：通过slug获取广告
     *
     * @param slug
     *            广告标识
     * @return 广告信息，不存在时返回null
     */
    public synchronized static Advertisement findBySlug(String slug) {
        // If several rows share a slug, only the first one returned is used, both here and in
        // deleteBySlug.
        List<Advertisement> advertisements = LitePal.where("slug = ? ", slug).find(Advertisement.class);
        if (advertisements == null || advertisements.size() == 0) {
            return null;
        }
        return advertisements.get(0);
    }

    /**
     * function：保存广告信息
     *
     * @param advertisement
     *            广告信息对象
     * @return true 保存成功
     */
    public synchronized static boolean saveIfUnsaved(Advertisement advertisement) {
        // Never updates an existing row: null or already saved input returns false without
        // touching the database.
        if (advertisement != null && !advertisement.isSaved()) {
            return advertisement.save();
        }
        return false;
    }

    /**
     * function：删除广告
     *
     * @param slug
     *            广告 标识
     */
    public static void deleteBySlug(String slug) {
        // Deletes at most one row, the first match for the slug, and does nothing when no row is
        // found or the row is unsaved.
        Advertisement advertisement = findBySlug(slug);
        if (advertisement != null && advertisement != null && advertisement.isSaved()) {
            advertisement.delete();
        }
    }
}

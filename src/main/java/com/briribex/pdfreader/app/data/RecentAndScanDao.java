/*
 * Stores and reads the app's recent-file list and its scan projects with their items, over the
 * tables that DatabaseHelper sets up. One lazily built instance opens its database handles once,
 * and every method checks that its handle is non-null and open, falling back to an empty result, 0
 * or -1 otherwise. saveScanProject writes a project row and then each of its items through
 * saveScanProjectItem inside one transaction. getScanProjects rebuilds each project's item list
 * from getScanProjectItems in the order kept in the project's sort field. Each project's
 * recent_open value lives in AppPrefs under the project name.
 */
package com.briribex.pdfreader.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;

import com.briribex.pdfreader.model.ScanProjectInfo;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.screen.main.model.FileItem;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class RecentAndScanDao {
    private DatabaseHelper dbHelper;
    /**
     * Both handles are fetched once in the constructor and kept for the life of the instance; they
     * stay null if opening fails.
     */
    private SQLiteDatabase readableDb, writableDb;
    private static RecentAndScanDao instance;

    public static RecentAndScanDao getInstance() {
        if (instance == null)
            instance = new RecentAndScanDao();
        return instance;
    }

    private RecentAndScanDao() {
        // A failure is only printed, which leaves the handles null so every method below takes its
        // fallback branch.
        try {
            dbHelper = DatabaseHelper.getInstance();
            readableDb = dbHelper.getReadableDatabase();
            writableDb = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*========Recent Files============*/
    public long addRecent(String sFileName) {
        // Works as an upsert keyed by file path. An existing row only gets a fresh Time and its
        // _id is returned. A new row starts at Page 0 and returns the insert's row id, or -1 when
        // the insert fails or no handle is open.
        int id = getRecentId(sFileName);
        if (id > -1) {
            ContentValues values = new ContentValues();

            // Time is stored as the text of System.currentTimeMillis(), and getRecentFiles sorts
            // on this column.
            values.put("Time", "" + System.currentTimeMillis());
            updateRecent(id, values);
            return id;
        } else {
            ContentValues values = new ContentValues();

            values.put("FileName", sFileName);
            values.put("Time", "" + System.currentTimeMillis());
            values.put("Page", 0);

            if (writableDb != null && writableDb.isOpen()) {
                return writableDb.insert("recent", null, values);
            } else {
                return -1;
            }
        }
    }

    public int updateRecent(int id, ContentValues values) {
        if (writableDb != null && writableDb.isOpen()) {
            // Returns the number of rows changed, or 0 with no open handle; the id is concatenated
            // into the where clause rather than bound.
            return writableDb.update("recent", values, "_id = " + id, null);
        } else
            return 0;
    }

    public int renameRecent(String sFileName, String sFileNameNew) {
        // Finds the row by the old path and rewrites only FileName, so Time and Page are kept;
        // returns 0 when the old path has no row.
        int id = getRecentId(sFileName);
        if (id > -1) {
            ContentValues values = new ContentValues();

            values.put("FileName", sFileNameNew);
            return updateRecent(id, values);
        } else {
            return 0;
        }
    }

    public List<FileItem> getRecentFiles() {
        List<FileItem> items = new ArrayList<>();

        if (readableDb != null && readableDb.isOpen()) {
            // The limit rides inside the orderBy string, giving the 100 newest rows. Because Time
            // is text, ordering compares characters, and timestamps with the same digit count sort
            // as their numbers do.
            Cursor cursor = readableDb.query("recent", null, null, null, null, null, "Time desc limit 100");

            while (cursor.moveToNext()) {
                FileItem item;
                File file = new File(cursor.getString(cursor.getColumnIndex("FileName")));
                // Rows whose file no longer exists are skipped but not deleted, so the list can
                // hold fewer than 100 entries even when the table has more rows.
                if (file.exists()) {
                    item = new FileItem(file);
                    items.add(item);
                }
            }
            cursor.close();
            return items;
        } else {
            return items;
        }
    }

    public int getRecentId(String fileName) {
        if (readableDb != null && readableDb.isOpen()) {
            Cursor cursor = readableDb.query("recent", null, "FileName = ?", new String[]{fileName}, null, null, null);
            int id = -1;
            // If several rows share the path, the first row the cursor returns supplies the id; -1
            // means no row or no open handle.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            cursor.close();
            return id;
        } else {
            return -1;
        }
    }

    public int deleteRecent(String fileName) {
        // Uses > 0, so a -1 from getRecentId returns 0 without deleting. When the path is found,
        // every row with that path is removed and their count is returned.
        if (getRecentId(fileName) > 0 && writableDb != null && writableDb.isOpen()) {
            return writableDb.delete("recent", "FileName = ?", new String[]{fileName});
        } else {
            return 0;
        }
    }

    /*========Scan Project============*/
    public long saveScanProject(ScanProjectInfo sp) {
        // ret follows each step in turn: first the project row id or updated-row count, then each
        // item's result.
        long ret = -1;

        ContentValues values = new ContentValues();
        values.put("name", sp.name);
        values.put("date", sp.date);
        values.put("sort", sp.sort);
        values.put("isOpenPdf", sp.isOpenPdf);
        values.put("export", sp.export);
        values.put("rotation", sp.rotation);
        values.put("pageSize", sp.pageSize);

        // recent_open is written to preferences before the database write and whether or not that
        // write succeeds. It is keyed by name, so a project saved under a new name reads a
        // different key on the next load.
        AppPrefs.setLong(sp.name, sp.recent_open);

        if (writableDb != null && writableDb.isOpen()) {

            writableDb.beginTransaction();

            // A non-negative _id means the project row exists and is updated, and an update that
            // matches no row still gives 0 and carries on. Otherwise the new row id is written
            // back into sp._id so the items below get the right pid.
            if (sp._id >= 0) {
                ret = updateScanProject(sp._id, values);
            } else {
                sp._id = insertScanProject(values);
                ret = sp._id;
            }

            if (ret >= 0) {
                for (int i = 0; i < sp.list.size(); i++) {
                    ret = saveScanProjectItem(sp._id, sp.list.get(i));
                    // A failed item ends the transaction without marking it successful. That rolls
                    // back the project row and every item saved so far, and the method returns -1.
                    if (ret < 0) {
                        writableDb.endTransaction();
                        return -1;
                    }
                }
            }

            writableDb.setTransactionSuccessful();
            writableDb.endTransaction();
        }

        // After a full save, ret holds the last item's result, or the project's result when the
        // list is empty.
        return ret;
    }

    public List<ScanProjectInfo> getScanProjects() {
        List<ScanProjectInfo> result = new ArrayList<>();

        if (readableDb != null && readableDb.isOpen()) {
            Cursor cursor = readableDb.query("scan_project", null, null, null, null, null, "_id asc");

            while (cursor.moveToNext()) {
                ScanProjectInfo spi = new ScanProjectInfo(true);
                spi._id = cursor.getInt(cursor.getColumnIndex("_id"));
                spi.name = cursor.getString(cursor.getColumnIndex("name"));
                spi.date = cursor.getString(cursor.getColumnIndex("date"));
                spi.sort = cursor.getString(cursor.getColumnIndex("sort"));
                spi.isOpenPdf = cursor.getInt(cursor.getColumnIndex("isOpenPdf"));
                spi.export = cursor.getString(cursor.getColumnIndex("export"));
                spi.rotation = cursor.getString(cursor.getColumnIndex("rotation"));
                spi.pageSize = cursor.getString(cursor.getColumnIndex("pageSize"));
                spi.recent_open = AppPrefs.getLong(spi.name);

                result.add(spi);
            }

            cursor.close();

            // Items are added in the order of the comma-separated sort field;
            // projects left without any existing item file are dropped.
            for (int i = result.size() - 1; i >= 0; i--) {
                // Walking from the end lets result.remove(i) drop a project without shifting the
                // indices still to be visited.
                ScanProjectInfo spi = result.get(i);
                Map<String, ScanProjectItemInfo> spiiMap = getScanProjectItems(spi._id);
                // Example: sort "5,2,9" with stored items 2 and 5 whose files exist gives list
                // [item 5, item 2], and token 9 has no row so it is skipped. Items whose id is
                // absent from sort are never added.
                StringTokenizer st = new StringTokenizer(spi.sort, ",");
                while (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    if (spiiMap.containsKey(id)) {
                        ScanProjectItemInfo spii = spiiMap.get(id);
                        if (new File(spii.path).exists()) {
                            spi.list.add(spii);
                        }
                    }
                }

                if (spi.list.size() < 1) {
                    result.remove(i);
                }
            }

            return result;
        } else {
            return result;
        }
    }

    public long insertScanProject(ContentValues values) {
        if (writableDb != null && writableDb.isOpen()) {
            return writableDb.insert("scan_project", null, values);
        } else {
            return -1;
        }
    }

    public int updateScanProject(long id, ContentValues values) {
        if (writableDb != null && writableDb.isOpen()) {
            return writableDb.update("scan_project", values, "_id = " + id, null);
        } else {
            return -1;
        }
    }

    public int getScanProjectIdByName(String name) {
        if (readableDb != null && readableDb.isOpen()) {
            // Returns the _id of the first project with exactly this name, or -1; "" + name turns
            // a null name into the text "null".
            Cursor cursor = readableDb.query("scan_project", null, "name = ?", new String[]{"" + name}, null, null, null);
            int id = -1;
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            cursor.close();
            return id;
        } else {
            return -1;
        }
    }

    public int deleteScanProject(long id) {
        int ret = -1;
        // Ids of 0 or below return -1 without touching the database.
        if (id > 0 && writableDb != null && writableDb.isOpen()) {
            writableDb.beginTransaction();
            // Items are deleted first, then the project row, in one transaction. A -1 from the
            // item delete skips the project delete, yet the transaction is still committed;
            // otherwise ret becomes the number of project rows deleted.
            ret = deleteScanProjectItemsByProject(id);

            if (ret >= 0) {
                ret = writableDb.delete("scan_project", "_id = ?", new String[]{"" + id});
            }

            writableDb.setTransactionSuccessful();
            writableDb.endTransaction();

        }

        return ret;
    }

    public List<ScanProjectItemInfo> getDeletedScanProjectItems() {
        Logger.t(getClass().getSimpleName()).e("MyDatebase.getDeleteScanProjectItems...");
        List<ScanProjectItemInfo> result = new ArrayList<>();

        if (readableDb != null && readableDb.isOpen()) {
            // Fills only path for each item flagged isDelete = 1; every other field keeps the
            // value the constructor gives it.
            Cursor cursor = readableDb.query("scan_project_item", null, "isDelete = 1", null, null, null, null);

            while (cursor.moveToNext()) {
                ScanProjectItemInfo spii = new ScanProjectItemInfo();
                spii.path = cursor.getString(cursor.getColumnIndex("path"));
                Logger.t(getClass().getSimpleName()).e("path:" + spii.path);

                result.add(spii);
            }

            cursor.close();

            return result;
        } else {
            return result;
        }
    }

    public Map<String, ScanProjectItemInfo> getScanProjectItems(long pid) {
        Logger.t(getClass().getSimpleName()).e("MyDatebase.getScanProjectItems...pid:" + pid);
        Map<String, ScanProjectItemInfo> result = new HashMap<>();

        if (readableDb != null && readableDb.isOpen()) {
            // pid is concatenated into the where clause. Map keys are each item's _id as decimal
            // text, matching the tokens of the project's sort field.
            Cursor cursor = readableDb.query("scan_project_item", null, "pid = " + pid, null, null, null, null);

            while (cursor.moveToNext()) {
                ScanProjectItemInfo spii = new ScanProjectItemInfo();
                spii._id = cursor.getInt(cursor.getColumnIndex("_id"));
                spii.pid = cursor.getInt(cursor.getColumnIndex("pid"));
                spii.path = cursor.getString(cursor.getColumnIndex("path"));
                // Each loaded value fills both the stored field and its Mdy copy, so an item
                // starts out unmodified; saveScanProjectItem writes back only the Mdy copies.
                spii.type = spii.typeMdy = cursor.getInt(cursor.getColumnIndex("type"));
                spii.isCut = cursor.getInt(cursor.getColumnIndex("isCut"));
                spii.brightness = cursor.getInt(cursor.getColumnIndex("brightness"));
                spii.contrast = cursor.getInt(cursor.getColumnIndex("contrast"));
                spii.degree = cursor.getInt(cursor.getColumnIndex("degree"));
                Logger.t(getClass().getSimpleName()).e("type:" + spii.type + "  b:" + spii.brightness + "  c:" + spii.contrast);

                float ltx, lty, rtx, rty, lbx, lby, rbx, rby;
                ltx = cursor.getFloat(cursor.getColumnIndex("ltx"));
                lty = cursor.getFloat(cursor.getColumnIndex("lty"));
                rtx = cursor.getFloat(cursor.getColumnIndex("rtx"));
                rty = cursor.getFloat(cursor.getColumnIndex("rty"));
                lbx = cursor.getFloat(cursor.getColumnIndex("lbx"));
                lby = cursor.getFloat(cursor.getColumnIndex("lby"));
                rbx = cursor.getFloat(cursor.getColumnIndex("rbx"));
                rby = cursor.getFloat(cursor.getColumnIndex("rby"));

                // Index 0 to 3 pair with columns ltx/lty, rtx/rty, lbx/lby and rbx/rby, the same
                // indexes saveScanProjectItem reads. pfsMdy gets its own PointF objects, so
                // editing it leaves pfs unchanged.
                spii.pfs = new PointF[]{new PointF(ltx, lty), new PointF(rtx, rty), new PointF(lbx, lby), new PointF(rbx, rby)};
                spii.pfsMdy = new PointF[]{new PointF(ltx, lty), new PointF(rtx, rty), new PointF(lbx, lby), new PointF(rbx, rby)};

                result.put("" + spii._id, spii);
                Logger.t(getClass().getSimpleName()).e("getScanProjectItems._id:" + spii._id);
            }

            cursor.close();

            return result;
        } else {
            return result;
        }
    }

    public long saveScanProjectItem(long pid, ScanProjectItemInfo spii) {
        // Writes typeMdy, isCutMdy and pfsMdy along with the current brightness, contrast and
        // degree, and always clears isDelete. An item with _id >= 0 is updated and the changed-row
        // count is returned. Otherwise it is inserted and its new row id is stored in spii._id and
        // returned.
        long ret = -1;

        // With no open handle nothing is written and -1 is returned, which makes saveScanProject
        // roll back.
        if (writableDb != null && writableDb.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("pid", pid);
            values.put("path", spii.path);
            values.put("type", spii.typeMdy);
            values.put("isCut", spii.isCutMdy);
            values.put("brightness", spii.brightness);
            values.put("contrast", spii.contrast);
            values.put("degree", spii.degree);
            Logger.t(getClass().getSimpleName()).e("type:" + spii.type + "  b:" + spii.brightness + "  c:" + spii.contrast);
            values.put("ltx", spii.pfsMdy[0].x);
            values.put("lty", spii.pfsMdy[0].y);
            values.put("rtx", spii.pfsMdy[1].x);
            values.put("rty", spii.pfsMdy[1].y);
            values.put("lbx", spii.pfsMdy[2].x);
            values.put("lby", spii.pfsMdy[2].y);
            values.put("rbx", spii.pfsMdy[3].x);
            values.put("rby", spii.pfsMdy[3].y);
            values.put("isDelete", 0);

            if (spii._id >= 0) {
                ret = updateScanProjectItem(spii._id, values);
            } else {
                spii._id = insertScanProjectItem(values);
                ret = spii._id;
            }
        }
        return ret;
    }

    public long insertScanProjectItem(ContentValues values) {
        if (writableDb != null && writableDb.isOpen()) {
            return writableDb.insert("scan_project_item", null, values);
        } else {
            return -1;
        }
    }

    public int updateAllScanProjectItems(ContentValues values) {
        if (writableDb != null && writableDb.isOpen()) {
            // A null where clause applies the values to every item row of every project.
            return writableDb.update("scan_project_item", values, null, null);
        } else {
            return -1;
        }
    }

    public int updateScanProjectItem(long id, ContentValues values) {
        if (writableDb != null && writableDb.isOpen()) {
            return writableDb.update("scan_project_item", values, "_id = " + id, null);
        } else {
            return -1;
        }
    }

    public int deleteScanProjectItem(long id) {
        // Removes one item row by _id; ids of 0 or below return -1.
        if (id > 0 && writableDb != null && writableDb.isOpen()) {
            return writableDb.delete("scan_project_item", "_id = ?", new String[]{"" + id});
        } else {
            return -1;
        }
    }

    public int deleteScanProjectItemsByProject(long pid) {
        // Removes every item row with this pid and returns their count, which is 0 when the
        // project has no items.
        if (pid > 0 && writableDb != null && writableDb.isOpen()) {
            return writableDb.delete("scan_project_item", "pid = ?", new String[]{"" + pid});
        } else {
            return -1;
        }
    }

}

// Stand-in for the LitePal ORM (not served by Maven Central): base class of the stored models (save, update, delete of one row).
package org.litepal.crud;

import org.litepal.crud.async.SaveExecutor;
import org.litepal.crud.async.UpdateOrDeleteExecutor;

import java.util.List;

/**
 * A model is saved once it has a row id (baseObjId). Rows read back through LitePal queries carry
 * their id, so they count as saved.
 */
public class LitePalSupport {
    long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Forgets the row id, so the next save inserts a new row. */
    public void clearSavedState() {
        baseObjId = 0;
    }

    /** Inserts a new row, or rewrites every column of the saved row. */
    public boolean save() {
        return DataHandler.save(this);
    }

    public SaveExecutor saveAsync() {
        return new SaveExecutor(this::save);
    }

    /**
     * Updates the row with this id from the fields that differ from a freshly made model; fields
     * still at their default value are left as stored. Returns the rows changed.
     */
    public int update(long id) {
        return DataHandler.updateById(this, id);
    }

    public UpdateOrDeleteExecutor updateAsync(final long id) {
        return new UpdateOrDeleteExecutor(() -> update(id));
    }

    /** Deletes this row; the model is unsaved afterwards. Returns the rows removed. */
    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = DataHandler.delete(getClass(), new String[]{"id = ?", String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    public UpdateOrDeleteExecutor deleteAsync() {
        return new UpdateOrDeleteExecutor(this::delete);
    }

    /**
     * Writes this model over every row matching the conditions, or saves it as a new row when none
     * matches.
     */
    public boolean saveOrUpdate(final String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        return DataHandler.inTransaction(() -> {
            List<?> rows = DataHandler.find(getClass(), conditions, null, null);
            if (rows.isEmpty()) {
                return save();
            }
            for (Object row : rows) {
                baseObjId = ((LitePalSupport) row).baseObjId;
                if (!save()) {
                    return false;
                }
            }
            return true;
        });
    }
}

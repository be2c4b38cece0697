// Replaces LitePal's LitePalSupport (org.litepal, the ORM library's model base class): save and update over the tables of LitePal in this folder.
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {

    /**
     * Inserts the model as a new row and writes the new row id into its "id" field.
     */
    public boolean save() {
        long id = LitePal.table(getClass()).insert(getClass().getSimpleName(), null, LitePal.values(this));
        if (id == -1) {
            return false;
        }
        try {
            LitePal.setId(this, id);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * Writes all of the model's fields into the row with this id.
     */
    public int update(long id) {
        // LitePal skips fields at default values here unless setToDefault names them.
        return LitePal.table(getClass()).update(getClass().getSimpleName(), LitePal.values(this), "id = ?", new String[]{String.valueOf(id)});
    }
}

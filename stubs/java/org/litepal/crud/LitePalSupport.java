/*
 * Stand-in for LitePal's model base class (org.litepal, not served by any registry here):
 * save() inserts the model's String fields into its SQLite table and sets its "id" field.
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

    /**
     * Always inserts a new row, even for a model that was already saved, whereas LitePal's save()
     * updates the existing row in that case.
     */
    public boolean save() {
        ContentValues values = new ContentValues();
        Field idField = null;
        try {
            for (Field field : LitePal.fields(getClass())) {
                if (field.getName().equals("id")) {
                    idField = field;
                } else {
                    values.put(field.getName(), (String) field.get(this));
                }
            }
            long id = LitePal.table(getClass()).insert(getClass().getSimpleName(), null, values);
            if (idField != null) {
                idField.setLong(this, id);
            }
            return id != -1;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}

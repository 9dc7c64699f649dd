/*
 * Exposes a JSONArray of objects as an Android Cursor, with one row per array element. Each getter
 * takes the object at the cursor's current position and looks up the value under the column's
 * name. JSON lookup failures are rethrown as RuntimeException, so callers get no checked
 * exceptions.
 */
package com.rentanex.drivedroid.core;

import android.database.AbstractCursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCursor extends AbstractCursor {

    JSONArray arr;
    String[] columns;

    public JsonCursor(JSONArray arr, String[] columns) {
        this.arr = arr;
        // An _id column is put first, shifting the caller's columns by one: {"name", "size"}
        // becomes {"_id", "name", "size"}, so column 1 reads the key name.
        this.columns = new String[columns.length + 1];
        this.columns[0] = "_id";
        for (int i = 0; i < columns.length; i++)
            this.columns[i + 1] = columns[i];
    }

    @Override
    public String[] getColumnNames() {
        return columns;
    }

    @Override
    public int getCount() {
        return arr.length();
    }

    /**
     * A position past the end, or an element that is not an object, raises JSONException.
     */
    public JSONObject getJSONObject() {
        try {
            return arr.getJSONObject(getPosition());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public double getDouble(int column) {
        try {
            return getJSONObject().getDouble(columns[column]);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public float getFloat(int column) {
        try {
            return (float) getJSONObject().getDouble(columns[column]);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getInt(int column) {
        try {
            return getJSONObject().getInt(columns[column]);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public long getLong(int column) {
        // Column 0 reports the row position, which gives each row a distinct _id without the JSON
        // needing one.
        if (column == 0)
            return getPosition();
        try {
            return getJSONObject().getLong(columns[column]);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public short getShort(int column) {
        try {
            return (short) getJSONObject().getInt(columns[column]);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getString(int column) {
        try {
            return getJSONObject().getString(columns[column]);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isNull(int column) {
        return getJSONObject().isNull(columns[column]);
    }

}

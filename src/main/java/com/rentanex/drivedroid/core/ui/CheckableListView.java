/*
 * A single-choice ListView whose row views implement Checkable, with typed access to the checked
 * item. A click unchecks the selected row and checks the clicked one. The setCheckedItem methods
 * clear the current check and then check every row matching by equals or adapter id.
 */
package com.rentanex.drivedroid.core.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;

public class CheckableListView<T> extends ListView implements AdapterView.OnItemClickListener {

    public CheckableListView(final Context context) {
        super(context);
        setItemsCanFocus(false);
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setOnItemClickListener(this);
    }

    /**
     * Both views are cast to Checkable, so the rows' views must implement it.
     */
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // get selected view
        View selectedView = adapterView.getSelectedView();

        // if a view is selected
        if (selectedView != null)
            ((Checkable) selectedView).setChecked(false);

        // set new view checked
        ((Checkable) view).setChecked(true);
    }

    @SuppressWarnings("unchecked")
    public T getCheckedItem() {
        // With nothing checked the position is -1, and AdapterView.getItemAtPosition returns null
        // for a negative position.
        return (T) getItemAtPosition(getCheckedItemPosition());
    }

    public void setCheckedItem(final T item) {
        // uncheck the currently checked item
        int pos = getCheckedItemPosition();

        if (pos >= 0)
            setItemChecked(pos, false);

        // Every match is checked; in single-choice mode each call unchecks the previous one, so
        // the last match stays checked.
        for (int i = 0; i < getAdapter().getCount(); i++) {
            Log.i("drivedroid", "Item: " + getAdapter().getItem(i) + " ?= " + item + ": " + getAdapter().getItem(i).equals(item));

            if (getAdapter().getItem(i).equals(item))
                setItemChecked(i, true);
        }
    }

    public void setCheckedItemById(final long id) {
        // uncheck the currently checked item
        int pos = getCheckedItemPosition();

        if (pos >= 0)
            setItemChecked(pos, false);

        for (int i = 0; i < getAdapter().getCount(); i++) {
            if (getAdapter().getItemId(i) == id)
                setItemChecked(i, true);
        }
    }
}

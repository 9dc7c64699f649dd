/*
 * A single-choice ListView typed by item class: clicks move the check mark, and getCheckedItem,
 * setCheckedItem and setCheckedItemById read or set the checked row by item or by id.
 */
package com.rentanex.drivedroid.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;

public class CheckableListView<T> extends ListView implements AdapterView.OnItemClickListener {
    public CheckableListView(Context context) {
        super(context);

        setItemsCanFocus(false);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // this will uncheck the older selected item
        View selectedView = parent.getSelectedView();
        if (selectedView != null) {
            ((Checkable) selectedView).setChecked(false);
        }

        // and this will check the newly selected item
        ((Checkable) view).setChecked(true);
    }

    @SuppressWarnings("unchecked")
    public T getCheckedItem() {
        // With nothing checked the position is -1, for which getItemAtPosition returns null.
        return (T)getItemAtPosition(getCheckedItemPosition());
    }

    public void setCheckedItem(T item) {
        int oldCheckedItem = getCheckedItemPosition();
        if (oldCheckedItem >= 0) {
            setItemChecked(oldCheckedItem, false);
        }
        // Every match is checked in turn, and in single-choice mode each new check clears the
        // last, so the last equal item ends up checked; if nothing matches, no row is checked.
        for (int i = 0; i < getAdapter().getCount(); i++) {
            if (getAdapter().getItem(i).equals(item)) {
                setItemChecked(i, true);
            }
        }
    }

    public void setCheckedItemById(long id) {
        int oldCheckedItem = getCheckedItemPosition();
        if (oldCheckedItem >= 0) {
            setItemChecked(oldCheckedItem, false);
        }
        for (int i = 0; i < getAdapter().getCount(); i++) {
            // Ids come from the adapter, so with an adapter whose ids are positions this selects
            // by index.
            if (getAdapter().getItemId(i) == id) {
                setItemChecked(i, true);
            }
        }
    }
}

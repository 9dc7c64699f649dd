/*
 * Hosts a list inside a ViewSwitcher whose first child is the list from the layout and whose
 * second slot holds one replaceable alternative view, such as a waiting message. onCreate must run
 * first, since it sets viewSwitcher and wires item clicks; onItemClick forwards those clicks to
 * the onListItemClick hook that subclasses override.
 */
package com.rentanex.drivedroid.ui;

import android.app.ActionBar;
import com.trello.rxlifecycle.components.RxActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.rentanex.drivedroid.R;

public class BaseListActivity extends RxActivity implements AdapterView.OnItemClickListener {
    ViewSwitcher viewSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        setContentView(R.layout.listlayout);

        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
        getListView().setOnItemClickListener(this);
    }

    public ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    public ListAdapter getListAdapter() {
        ListView listView = getListView();
        return listView.getAdapter();
    }

    public void showWaitingView(String text) {
        // Inflated fresh on each call; the given text fills its R.id.text label.
        View waitingView = View.inflate(this, R.layout.waiting, null);
        ((TextView) waitingView.findViewById(R.id.text)).setText(text);
        showAlternativeView(waitingView);
    }

    public void showListView() {
        // A ViewSwitcher accepts only two children, so any earlier alternative view at index 1 is
        // dropped before switching back to the list.
        if (viewSwitcher.getChildCount() > 1) {
            viewSwitcher.removeViewAt(1);
        }
        viewSwitcher.setDisplayedChild(0);
    }

    public void showAlternativeView(View v) {
        // The same removal keeps the child count at two or fewer, since adding a third would
        // throw.
        if (viewSwitcher.getChildCount() > 1) {
            viewSwitcher.removeViewAt(1);
        }
        viewSwitcher.addView(v);
        viewSwitcher.setDisplayedChild(1);
    }

    public void showAlternativeView(int viewId) {
        View waitingView = View.inflate(this, viewId, null);
        showAlternativeView(waitingView);
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Subclasses override this to handle item clicks
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is set on this list, so parent and getListView() are the same view.
        onListItemClick(getListView(), view, position, id);
    }
}

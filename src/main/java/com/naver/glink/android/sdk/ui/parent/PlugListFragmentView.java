/*
 * Adds list handling to a screen: after the content view is made, it finds the list and its empty
 * view and routes row taps to onListItemClick. showMessage and hideError toggle a notice layout
 * that stands in for the list, for screens whose content has one.
 */
package com.naver.glink.android.sdk.ui.parent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;

import com.naver.glink.android.sdk.ui.parent.plugfragment.ItemsDialogFragmentView;

import java.util.List;

/**
 * A list screen. Uses the ListView with id {@code @android:id/list} in the content view, and a row tap calls
 * {@link #onListItemClick}.
 */
public class PlugListFragmentView extends PlugFragmentView {
    /**
     * Null until onViewCreated; getListView, setListAdapter and getListAdapter need that call to
     * have run.
     */
    private ListView listView;

    public PlugListFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        // The ListView shows the android.R.id.empty view by itself whenever its adapter has no
        // rows.
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                onListItemClick(listView, itemView, position, id);
            }
        });
    }

    public ListView getListView() {
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public ListAdapter getListAdapter() {
        return listView.getAdapter();
    }

    public void onListItemClick(ListView listView, View view, int position, long id) {
    }

    /**
     * A list dialog of choices. Picking one runs its Runnable.
     */
    public void showListDialog(String title, List<Pair<String, Runnable>> items) {
        ItemsDialogFragmentView.showActions(getContext(), title, items, ItemsDialogFragmentView.NO_ID);
    }

    /**
     * The notice shown instead of the list (R.id.empty_contents: image and text). null if the content view lacks it.
     */
    public View getEmptyContentsLayout() {
        return findViewById(R.id.empty_contents);
    }

    public void setEmptyContents(int drawableRes, int stringRes) {
        ((ImageView) findViewById(R.id.empty_contents_image)).setImageResource(drawableRes);
        ((TextView) findViewById(R.id.empty_contents_text)).setText(stringRes);
    }

    /**
     * Hides the list and shows a notice text in its place.
     */
    public void showMessage(int stringRes) {
        hideProgress();
        listView.setVisibility(View.GONE);
        // Drawable 0 leaves the image empty, so only the text shows; the content view needs the
        // empty_contents layout with its image and text views.
        setEmptyContents(0, stringRes);
        getEmptyContentsLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Removes the notice that showMessage showed instead of the list.
     */
    public void hideError() {
        View emptyContents = getEmptyContentsLayout();
        if (emptyContents != null) {
            // Only the notice is hidden; the list keeps the visibility showMessage gave it.
            emptyContents.setVisibility(View.GONE);
        }
    }
}

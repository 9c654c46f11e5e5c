package com.naver.glink.android.sdk.ui.parent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.naver.glink.android.sdk.ui.parent.plugfragment.ItemsDialogFragmentView;

import java.util.List;

/**
 * 목록 화면. 내용 뷰에서 id가 {@code @android:id/list}인 ListView를 찾아 쓰고, 행을 누르면
 * {@link #onListItemClick}을 부른다.
 */
public class PlugListFragmentView extends PlugFragmentView {
    private ListView listView;

    public PlugListFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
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
     * 고를 것들의 목록 창. 고르면 그 Runnable 이 돈다.
     */
    public void showListDialog(String title, List<Pair<String, Runnable>> items) {
        ItemsDialogFragmentView.showActions(getContext(), title, items, ItemsDialogFragmentView.NO_ID);
    }
}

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
     * 고를 것들의 목록 창. 고르면 그 Runnable 이 돈다.
     */
    public void showListDialog(String title, List<Pair<String, Runnable>> items) {
        ItemsDialogFragmentView.showActions(getContext(), title, items, ItemsDialogFragmentView.NO_ID);
    }

    /**
     * 목록 대신 보이는 안내(R.id.empty_contents: 그림과 글). 내용 뷰에 없으면 null.
     */
    public View getEmptyContentsLayout() {
        return findViewById(R.id.empty_contents);
    }

    public void setEmptyContents(int drawableRes, int stringRes) {
        ((ImageView) findViewById(R.id.empty_contents_image)).setImageResource(drawableRes);
        ((TextView) findViewById(R.id.empty_contents_text)).setText(stringRes);
    }

    /**
     * 목록을 감추고 그 자리에 안내 글을 보인다.
     */
    public void showMessage(int stringRes) {
        hideProgress();
        listView.setVisibility(View.GONE);
        setEmptyContents(0, stringRes);
        getEmptyContentsLayout().setVisibility(View.VISIBLE);
    }

    /**
     * showMessage 로 목록 대신 보인 안내를 걷는다.
     */
    public void hideError() {
        View emptyContents = getEmptyContentsLayout();
        if (emptyContents != null) {
            emptyContents.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows a modal list dialog whose rows a Builder collects up front: sections, plain items and
 * "more" rows, each with a label, an optional drawable resource and an optional Runnable.
 * Builder.show creates the view, hands it the builder and shows it under a tag. onViewCreated then
 * sizes the dialog to the screen, and bindViews fills the title bar and the list, whose adapter
 * reads the builder's item list directly. A row click runs that row's Runnable if it has one,
 * otherwise posts an ItemClickEvent on the EventBus, and either way dismisses the dialog.
 */
package com.naver.glink.android.sdk.ui.parent.plugfragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.util.bus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ItemsDialogFragmentView extends DialogFragmentView {
    
    public static final String PROFILE_DIALOG_TAG = "PROFILE_DIALOG_TAG";
    public static final String CHANNELS_DIALOG_TAG = "CHANNELS_DIALOG_TAG";
    /**
     * Means "nothing": no selected row for selectedIndex and no icon for iconRes. It never equals
     * a list position, so no row is activated.
     */
    public static final int NO_ID = -1;
    
    /**
     * Set by Builder.show before show(tag), because bindViews and the adapter read title, icon,
     * items and selectedIndex from it; the view must not reach onViewCreated without one.
     */
    private Builder builder;

    /**
     * Plain label list with no icon and no selection; every click comes back as an ItemClickEvent
     * under tag.
     */
    public static void showItems(Context context, String tag, String title, List<String> items) {
        showItemsWithIcon(context, tag, title, items, NO_ID, null);
    }

    /**
     * Every label gets a null action, so a click posts an ItemClickEvent instead of running code.
     * tag is the tag given to show.
     */
    public static void showItemsWithIcon(Context context, String tag, String title, List<String> items, int selectedPosition, Drawable icon) {
        List<Pair<String, Runnable>> actions = new ArrayList<>();
        for (String label : items) {
            actions.add(Pair.<String, Runnable>create(label, null));
        }
        new Builder(title).setSelectedIndex(selectedPosition)
                .setIcon(icon)
                .addActions(actions)
                .show(context, tag);
    }

    /**
     * Each pair's Runnable runs on click; a pair with a null Runnable instead posts an
     * ItemClickEvent, and no tag is passed to show here.
     */
    public static void showActions(Context context, String title, List<Pair<String, Runnable>> items, int selectedPosition) {
        new Builder(title).setSelectedIndex(selectedPosition)
                .addActions(items)
                .show(context, null);
    }
    
    public ItemsDialogFragmentView(Context context) {
        super(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_items_dialog, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCanceledOnTouchOutside(true, view);
        
        Point displaySize = SdkConfig.getScreenInfo().getSize();
        
        // The cast assumes the view's parent lays it out with FrameLayout params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        // In landscape the width is 60% of the screen width and both vertical margins are 3% of
        // the screen width, e.g. 1920x1080 gives width 1152 and margins 57 each. In portrait the
        // width is the configured dialogWidth and the margins are 15% of the screen height, e.g. a
        // height of 1920 gives 288 each, with MATCH_PARENT height filling what the margins leave.
        layoutParams.width = (int) (SdkConfig.isLandscape() ? (displaySize.x * 0.6) : SdkConfig.getScreenInfo().dialogWidth);
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = (int) (SdkConfig.isLandscape() ? (displaySize.x * 0.03) : (displaySize.y * 0.15));
        layoutParams.bottomMargin = (int) (SdkConfig.isLandscape() ? (displaySize.x * 0.03) : (displaySize.y * 0.15));
        // The params object was changed in place, so a new layout pass is requested for the size
        // to take effect.
        view.requestLayout();
        
        bindViews(view);
    }

    private void bindViews(View v) {
        ClickListener listener = new ClickListener() {
            @Override
            public void onClicked(View v) {
                dismiss();
            }
        };
        // With no title the whole title bar is hidden and dialog_close is the only close control.
        // With a title, the bar's own close button is wired and dialog_close is hidden, so one
        // close control shows in each case.
        if (TextUtils.isEmpty(builder.title)) {
            v.findViewById(R.id.title_layout).setVisibility(View.GONE);

            v.findViewById(R.id.dialog_close).setOnClickListener(listener);
        } else {
            ((TextView) v.findViewById(R.id.title)).setText(builder.title);

            // The icon is shown only alongside a non-empty title.
            if (builder.icon != null) {
                ImageView iconView = (ImageView) v.findViewById(R.id.title_drawable);
                iconView.setImageDrawable(builder.icon);
                iconView.setVisibility(View.VISIBLE);
            }

            v.findViewById(R.id.close).setOnClickListener(listener);

            v.findViewById(R.id.dialog_close).setVisibility(View.GONE);
        }

        ListView itemList = (ListView) v.findViewById(R.id.item_dialog_list);
        final ItemsAdapter adapter = new ItemsAdapter();
        itemList.setAdapter(adapter);
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts every row, sections and more rows included, so it indexes
                // builder.items directly. The adapter does not disable section rows, so clicks on
                // them also reach this listener.
                Item item = adapter.getEntry(position);
                // The event is posted only for rows with a null action, e.g. every row made by
                // showItems; the dialog is dismissed after either path.
                if (item.action != null) {
                    item.action.run();
                } else {
                    EventBus.post(new ItemClickEvent(getTag(), position, item.label));
                }
                dismiss();
            }
        });
    }

    /**
     * Posted for rows without an action. tag lets a subscriber tell which shown dialog the click
     * came from, and position and label identify the row.
     */
    public static class ItemClickEvent extends com.naver.plug.android.core.util.BusEvent {
        public final String tag;
        public final int position;
        public final String label;

        ItemClickEvent(String tag, int position, String label) {
            this.tag = tag;
            this.position = position;
            this.label = label;
        }
    }

    /**
     * With a null title, bindViews hides the title bar.
     */
    public static Builder builder() {
        return builderWithTitle(null);
    }

    public static Builder builderWithTitle(String title) {
        return new Builder(title);
    }

    /**
     * Rows are kept in insertion order; that order is the list order, and selectedIndex refers to
     * it.
     */
    public static class Builder {
        private final String title;
        private Drawable icon;
        private final List<Item> items;
        private int selectedIndex;

        private Builder(String title) {
            this.title = title;
            this.items = new ArrayList<>();
            this.selectedIndex = NO_ID;
        }
        
        /**
         * The index counts every row added, sections included, and only a plain ITEM_TYPE row at
         * that index is drawn activated.
         */
        public Builder setSelectedIndex(int index) {
            selectedIndex = index;
            return this;
        }
        
        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public int itemCount() {
            return items.size();
        }

        public Builder addSection(String label) {
            addSectionWithIcon(label, NO_ID);
            return this;
        }
        
        public Builder addSectionWithIcon(String label, @DrawableRes int drawableRes) {
            addEntry(ItemsAdapter.SECTION_TYPE, label, drawableRes, null);
            return this;
        }

        private void addEntry(int type, String label, @DrawableRes int drawableRes, Runnable action) {
            items.add(new Item(type, label, drawableRes, action));
        }
        
        /**
         * first is the label and second the action, which may be null.
         */
        public Builder addActionPair(Pair<String, Runnable> item) {
            addAction(item.first, item.second);
            return this;
        }
        
        public Builder addActions(List<Pair<String, Runnable>> actions) {
            for (Pair<String, Runnable> action : actions) {
                addActionPair(action);
            }
            return this;
        }
        
        public Builder addAction(String label, Runnable action) {
            addEntry(ItemsAdapter.ITEM_TYPE, label, NO_ID, action);
            return this;
        }

        /**
         * Adds a MORE_TYPE row with no icon, the same kind of row addMoreAction adds, so it is
         * never drawn as selected.
         */
        public Builder addItem(String label, Runnable action) {
            addMoreAction(label, NO_ID, action);
            return this;
        }

        public Builder addMoreAction(String label, @DrawableRes int icon, Runnable action) {
            addEntry(ItemsAdapter.MORE_TYPE, label, icon, action);
            return this;
        }

        public void show(Context context) {
            show(context, null);
        }
        
        /**
         * Each call creates a fresh view that keeps this builder, attached before show(tag)
         * because onViewCreated reads it.
         */
        public void show(Context context, String tag) {
            ItemsDialogFragmentView view = new ItemsDialogFragmentView(context);
            view.builder = this;
            view.show(tag);
        }
    }
    
    /**
     * The three type constants double as ListView view types; getViewTypeCount must stay greater
     * than the largest of them for view recycling to work.
     */
    private class ItemsAdapter extends BaseAdapter {

        private static final int SECTION_TYPE = 0;
        private static final int ITEM_TYPE = 1;
        private static final int MORE_TYPE = 2;

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the row's type constant directly, so the value stays within 0..2 as the
            // recycler requires.
            return getEntry(position).type;
        }

        @Override
        public int getCount() {
            return builder.items.size();
        }

        @NonNull
        public Item getEntry(int position) {
            return builder.items.get(position);
        }

        @NonNull
        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; the rows carry no ids of their own.
            return position;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getViewByType(position, convertView, parent);
        }

        private View getViewByType(int position, View convertView, ViewGroup parent) {
            View view;
            // The ListView recycles views per view type, so convertView is always of this row's
            // kind. Each case inflates its own layout only when no view is given.
            switch (getItemViewType(position)) {
                case SECTION_TYPE:
                    view = convertView;
                    if (view == null) {
                        view = LayoutInflater.from(getContext())
                                .inflate(R.layout.item_items_dialog_section, parent, false);
                    }
                    bindEntry(view, getEntry(position));
                    break;
                case ITEM_TYPE:
                    view = convertView;
                    if (view == null) {
                        view = LayoutInflater.from(getContext())
                                .inflate(R.layout.item_items_dialog_item, parent, false);
                        // The theme is applied once, at inflation; a recycled item row already
                        // carries it.
                        SdkConfig.getTheme().apply(view);
                    }
                    bindEntry(view, getEntry(position));
                    // Set on every bind, so a recycled row that was selected earlier is cleared.
                    // With selectedIndex NO_ID, no row is activated.
                    view.setActivated(builder.selectedIndex == position);
                    break;
                case MORE_TYPE:
                    view = convertView;
                    if (view == null) {
                        view = LayoutInflater.from(getContext())
                                .inflate(R.layout.item_items_dialog_more, parent, false);
                    }
                    bindEntry(view, getEntry(position));
                    break;
                default:
                    // Builder only creates the three known types, so this is reached only for an
                    // Item built some other way.
                    throw new IllegalStateException("지원하지 않는 view type 입니다.");
            }
            return view;
        }

        private void bindEntry(View v, Item item) {
            // NO_ID means the entry has no icon; the icon view is cleared, since a recycled row may
            // still show another entry's icon.
            if (item.iconRes != NO_ID) {
                ((ImageView) v.findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(item.iconRes));
            } else {
                ((ImageView) v.findViewById(R.id.icon)).setImageDrawable(null);
            }
            ((TextView) v.findViewById(R.id.name)).setText(item.label);
        }

    }

    /**
     * Immutable row description: iconRes NO_ID means no icon, and a null action means a click
     * posts an ItemClickEvent.
     */
    public static class Item {
        final int type;
        final String label;
        @DrawableRes
        final int iconRes;
        final Runnable action;

        Item(int type, String label, @DrawableRes int iconRes, Runnable action) {
            this.type = type;
            this.label = label;
            this.iconRes = iconRes;
            this.action = action;
        }
    }
}

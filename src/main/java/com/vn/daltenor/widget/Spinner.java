/*
 * Keeps its own list of objects behind an internal adapter, which inflates getLayoutItemId rows
 * and fills them through setupView and valueOf. Subclasses change the row layout or text by
 * overriding those three methods. setItems replaces the list and refreshes the adapter.
 */
package com.vn.daltenor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vn.daltenor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of any objects, each shown by valueOf in the text1 view of the item layout.
 */
public class Spinner extends android.widget.Spinner {
    /**
     * Starts empty, so the spinner shows no rows until setItems is called.
     */
    private List<Object> items = new ArrayList<Object>();

    /**
     * BaseAdapter's getDropDownView falls back to getView, so the closed spinner and the open list
     * share one row layout.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its contents are reset by setupView.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(getLayoutItemId(), parent, false);
            setupView(position, items.get(position), view);
            return view;
        }
    };

    public Spinner(Context context) {
        super(context);
        setAdapter(adapter);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public void setItems(List<?> items) {
        // The list is copied, so later changes to the caller's list do not reach the spinner until
        // setItems is called again.
        this.items = new ArrayList<Object>(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects the first item equal to data; nothing changes when none is.
     */
    public void setSelectedItem(Object data) {
        // indexOf compares with equals, so the given object must be equal to an item, not
        // necessarily the same instance.
        int index = items.indexOf(data);
        if (index >= 0) {
            setSelection(index);
        }
    }

    protected int getLayoutItemId() {
        return R.layout.drop_down_item;
    }

    /**
     * The default text is String.valueOf, which gives "null" for a null item.
     */
    protected String valueOf(int index, Object data) {
        return String.valueOf(data);
    }

    protected void setupView(int index, Object data, View view) {
        // A layout without a text1 view is left unchanged rather than failing.
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        if (text != null) {
            text.setText(valueOf(index, data));
        }
    }
}

/*
 * Supplies a fixed ten rows, each a freshly inflated item_listview_newsheader layout with no data
 * bound. convertView is never reused, so every call inflates a new view, and getItem and getItemId
 * carry no row data.
 */
package com.example.yuewuyou.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.yuewuyou.R;

public class NewsHeaderListViewAdapter extends BaseAdapter {
    private FragmentActivity content;

    public NewsHeaderListViewAdapter(FragmentActivity activity) {
        this.content = activity;
    }

    @Override
    public int getCount() {
        return 10;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(content, R.layout.item_listview_newsheader, null);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        return view;
    }
}

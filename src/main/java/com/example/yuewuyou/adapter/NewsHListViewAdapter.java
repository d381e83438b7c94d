/*
 * Adapts the news category list for a horizontal list: each row is the item_hlistview_news layout
 * with its tv text set to the category name, and each row id is simply its position.
 */
package com.example.yuewuyou.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.yuewuyou.R;
import com.example.yuewuyou.news.bean.NewsHListViewBean;

import java.util.List;

/**
 * 资讯类别横向列表适配器
 */
public class NewsHListViewAdapter extends BaseAdapter {
    private FragmentActivity context;
    private List<NewsHListViewBean.DataBean> dataList;

    /**
     * The list is kept by reference, so the row count follows whatever that list holds when the
     * view asks.
     */
    public NewsHListViewAdapter(FragmentActivity context, List<NewsHListViewBean.DataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only a missing row is inflated; the text is set
        // below in both cases, so no old text survives.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_hlistview_news, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv);
        tv.setText(dataList.get(position).getName());
        return convertView;
    }
}

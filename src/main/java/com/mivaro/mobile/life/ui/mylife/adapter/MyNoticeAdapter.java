/*
 * Binds a list of strings to list rows: getView reuses a recycled row or inflates the layout
 * chosen at construction, then puts the string at that position into the text view with the chosen
 * id.
 */
package com.mivaro.mobile.life.ui.mylife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.mobile.life.R;

import java.util.List;

/**
 * 我的消息: the notice tab. Each row shows one notice text.
 */
public class MyNoticeAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mDatas;
    /**
     * Layout and text view id; the public constructor picks the notice ones, MyReplyAdapter passes
     * its own.
     */
    private int mLayout;
    private int mTextId;

    public MyNoticeAdapter(Context context) {
        this(context, R.layout.list_my_notice, R.id.my_notice_content);
    }

    /**
     * For MyReplyAdapter: the same rows with another layout and text view.
     */
    MyNoticeAdapter(Context context, int layout, int textId) {
        mContext = context;
        mLayout = layout;
        mTextId = textId;
    }

    public void setDatas(List<String> datas) {
        // Kept by reference; set it before the list shows the adapter, since getCount and getView
        // read it directly.
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a missing row is inflated; a recycled row gets its text replaced below.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        }
        TextView tvContent = (TextView) view.findViewById(mTextId);
        tvContent.setText(mDatas.get(position));
        return view;
    }
}

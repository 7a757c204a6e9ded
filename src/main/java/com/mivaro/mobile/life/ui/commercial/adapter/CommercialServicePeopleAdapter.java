/*
 * Turns a list of maps into staff rows for a service page, using the same commodity-service layout
 * as the movie rows but hiding the movie block instead of the people block. getView inflates and
 * prepares a view only when none is recycled, and stores the image and three text views in a
 * Holder tag. On every call it rebinds those views from the map at that position.
 */
package com.mivaro.mobile.life.ui.commercial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommercialServicePeopleAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();

    public CommercialServicePeopleAdapter(Context context,List<Map<String, Object>> listItem) {
        this.context = context;
        // The list is kept by reference, so the caller's later edits to it are what getCount and
        // getView read.
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the row id, so ids are tied to slots rather than to particular maps.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_commodity_service, parent, false);
            holder = new Holder();
            RelativeLayout mTitleMovie = (RelativeLayout) convertView.findViewById(R.id.rlServiceMovieTitle);
            RelativeLayout mTitlePeople = (RelativeLayout) convertView.findViewById(R.id.rlServicePeopleTitle);
            LinearLayout mLlServiceMovie = (LinearLayout) convertView.findViewById(R.id.llServiceMovie);
            LinearLayout imageLine = (LinearLayout) convertView.findViewById(R.id.imageLine);
            // Both title bars, the movie section and the divider are hidden once at inflation,
            // leaving only the people block; recycled views already carry this state.
            mTitleMovie.setVisibility(View.GONE);
            mTitlePeople.setVisibility(View.GONE);
            mLlServiceMovie.setVisibility(View.GONE);
            imageLine.setVisibility(View.GONE);
            holder.imageView = (ImageView)convertView.findViewById(R.id.ivServicePeopleImage);
            holder.tvPeopleName = (TextView)convertView.findViewById(R.id.tvWorkName);
            holder.tvWorkTime = (TextView)convertView.findViewById(R.id.tvWorkTime);
            holder.tvSpecialDes = (TextView)convertView.findViewById(R.id.tvWorkSpecial);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // servicePeopleImage must be an Integer resource id, and the description is read from the
        // key serviceSpeciaDesc exactly as spelled; a map lacking any of these keys throws
        // NullPointerException here.
        holder.imageView.setImageResource((Integer)listItem.get(position).get("servicePeopleImage"));
        holder.tvPeopleName.setText(listItem.get(position).get("servicePeopleName").toString());
        holder.tvWorkTime.setText(listItem.get(position).get("serviceWorkTime").toString());
        holder.tvSpecialDes.setText(listItem.get(position).get("serviceSpeciaDesc").toString());
        return convertView;
    }

    /**
     * Caches the four views looked up when the row was inflated.
     */
    class Holder {
        ImageView imageView;
        TextView tvPeopleName;
        TextView tvWorkTime;
        TextView tvSpecialDes;
    }
}

/*
 * Fills a list with movie-service rows, each built from one map in the supplied list. getView
 * inflates the shared commodity-service layout only when no view is recycled. It hides the two
 * title bars, the people section and the image divider so only the movie block shows. It then
 * caches the image and four text views in a Holder stored as the view's tag, and every call
 * rebinds those cached views from the map at that position.
 */
package com.mivaro.mobile.life.ui.commercial.adapter;

import android.content.Context;
import android.util.Log;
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

public class CommercialServiceMovieAdapter extends BaseAdapter {

    private Context context;
    /**
     * The initializer's empty list is replaced by the constructor argument, which is kept by
     * reference, so later changes the caller makes to that list change what getCount and getView
     * see.
     */
    private List<Map<String,Object>> listItem = new ArrayList<Map<String, Object>>();


    public CommercialServiceMovieAdapter(Context context,List<Map<String,Object>> listItem) {
        this.context = context;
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
        // The row id is the position itself, so an id follows the slot, not the map, if the list
        // is reordered.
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
            LinearLayout mLlServicePeople = (LinearLayout) convertView.findViewById(R.id.llServicePeople);
            LinearLayout imageLine = (LinearLayout) convertView.findViewById(R.id.imageLine);
            // Hiding happens only at inflation; a recycled view still has these sections gone, so
            // nothing needs resetting on reuse.
            mTitleMovie.setVisibility(View.GONE);
            mTitlePeople.setVisibility(View.GONE);
            mLlServicePeople.setVisibility(View.GONE);
            imageLine.setVisibility(View.GONE);
            holder.imageView = (ImageView)convertView.findViewById(R.id.ivServiceProductImage);
            holder.tvMovieRoomNum = (TextView)convertView.findViewById(R.id.tvMovieRoomNum);
            holder.tvMovieWatchTime = (TextView)convertView.findViewById(R.id.tvMovieWatchTime);
            holder.tvMoviePeopleNum = (TextView)convertView.findViewById(R.id.tvMovePeopleNum);
            holder.tvMovieFeel = (TextView)convertView.findViewById(R.id.tvMovieFeel);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Each map must hold serviceImage as an Integer drawable resource id and non-null values
        // for the four text keys; a missing key throws NullPointerException from the unboxing or
        // the toString call.
        holder.imageView.setImageResource((Integer)listItem.get(position).get("serviceImage"));
        holder.tvMovieRoomNum.setText(listItem.get(position).get("serviceMovieRoomNum").toString());
        holder.tvMovieWatchTime.setText(listItem.get(position).get("serviceMovieWatchTime").toString());
        holder.tvMoviePeopleNum.setText(listItem.get(position).get("serviceMoviePeopleNum").toString());
        holder.tvMovieFeel.setText(listItem.get(position).get("serviceMovieFeel").toString());

        Log.e("----->",position+"");

        return convertView;
    }

    /**
     * Holds the views found once per inflated row so rebinding avoids repeated findViewById
     * lookups.
     */
    class Holder {
        ImageView imageView;
        TextView tvMovieRoomNum;
        TextView tvMovieWatchTime;
        TextView tvMoviePeopleNum;
        TextView tvMovieFeel;
    }

}

/*
 * Turns one review's picture list into views, one per ReviewImageBean: every getView inflates a
 * fresh item layout and hands its ImageView, with that bean's url, to the adapter's single
 * ImageAsyncWorker.
 */
package com.mivaro.mobile.life.ui.mylife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.models.mylife.ReviewImageBean;

import java.util.List;

/**
 * The picture strip of one review: one ImageView per picture, for ReviewImageLayout.
 */
public class ReviewHorizontalViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<ReviewImageBean> mImageList;
    private ImageAsyncWorker mImageLoading;

    public ReviewHorizontalViewAdapter(Context context, List<ReviewImageBean> imageList) {
        mContext = context;
        mImageList = imageList;
        // One worker serves all pictures of this adapter, and every ImageView it is given starts
        // with product_loading.
        mImageLoading = new ImageAsyncWorker(context);
        mImageLoading.setLoadingImage(R.drawable.product_loading);
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since nothing else here identifies a picture.
        return position;
    }

    /**
     * ReviewImageLayout does not recycle rows, so each call inflates a new view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.imageview_commercial_comment, parent, false);
        // Each new view gets its own load request for the url of the bean at this position.
        mImageLoading.loadImage(mImageList.get(position).url, (ImageView) view.findViewById(R.id.ivCommercialComment));
        return view;
    }
}

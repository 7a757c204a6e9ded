package com.mivaro.mobile.life.ui.commercial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.models.commercial.CommercialCommentPicBean;

import java.util.ArrayList;

/**
 * The picture strip of one merchant comment: one ImageView per picture (its url is already the
 * small-size url), for ReviewImageLayout.
 */
public class CommercialCommentHorizontalViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CommercialCommentPicBean> mImageList;
	private ImageAsyncWorker mImageLoading;

	public CommercialCommentHorizontalViewAdapter(Context context, ArrayList<CommercialCommentPicBean> imageList) {
		mContext = context;
		mImageList = imageList;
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
		return position;
	}

	/**
	 * ReviewImageLayout does not recycle rows, so each call inflates a new view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.imageview_commercial_comment, parent, false);
		mImageLoading.loadImage(mImageList.get(position).url, (ImageView) view.findViewById(R.id.ivCommercialComment));
		return view;
	}
}

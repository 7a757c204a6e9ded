/*
 * Binds a list of CommercialServiceInfoListBean entries to rows of list_view_pager_service_man and
 * loads each photo through ImageAsyncWorker. The sex, price, open-time and feature sections are
 * shown or hidden on every bind, so a recycled row never keeps a section from an earlier entry.
 * setServiceInfoList replaces the list given to the constructor.
 */
package com.mivaro.mobile.life.ui.commercial.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.models.commercial.CommercialServiceInfoListBean;
import com.mivaro.mobile.life.utils.FunctionUtils;

import java.util.ArrayList;

public class CommercialServiceInfoAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CommercialServiceInfoListBean> mServiceInfoList;
	private ImageAsyncWorker mImageLoading;
	
	/**
	 * Only replaces the reference; nothing here requests a redraw, and getCount reads the new list
	 * on its next call.
	 */
	public void setServiceInfoList(ArrayList<CommercialServiceInfoListBean> serviceInfoList) {
		this.mServiceInfoList = serviceInfoList;
	}

	public CommercialServiceInfoAdapter(Context context, ArrayList<CommercialServiceInfoListBean> serviceInfoList) {
		this.mContext = context;
		this.mServiceInfoList = serviceInfoList;
		mImageLoading = new ImageAsyncWorker(context);
		mImageLoading.setLoadingImage(R.drawable.product_loading);
	}

	@Override
	public int getCount() {
		// The list must be non-null; neither the constructor nor the setter checks it.
		return mServiceInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mServiceInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder holder;
		// New rows inflate the layout and keep their child views in a Holder tag; recycled rows
		// read that tag back.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_pager_service_man, null);
			holder = new Holder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvServiceInfoNam);
			holder.tvSex = (TextView) convertView.findViewById(R.id.tvServiceInfoSex);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvServiceInfoPrice);
			holder.tvOpen = (TextView) convertView.findViewById(R.id.tvServiceInfoOpen);
			holder.tvFeature = (TextView) convertView.findViewById(R.id.tvServiceInfoF);
			holder.rbNum = (RatingBar) convertView.findViewById(R.id.rbServiceInfoTotalStarNum);
			holder.ivPhoto =(ImageView) convertView.findViewById(R.id.ivServiceMan);
			convertView.setTag(holder);
		} else {
			holder =(Holder) convertView.getTag();
		}
		// serviceInfoName must be non-null, because toString is called on it.
		holder.tvName.setText(mServiceInfoList.get(position).serviceInfoName.toString());
		// Sex codes "0" and "1" each show the section with a fixed label; any other value,
		// including null, hides the whole section.
		if ("0".equals(mServiceInfoList.get(position).sex)) {
			convertView.findViewById(R.id.llSex).setVisibility(View.VISIBLE);
			holder.tvSex.setText("男");
		} else if ("1".equals(mServiceInfoList.get(position).sex)) {
			convertView.findViewById(R.id.llSex).setVisibility(View.VISIBLE);
			holder.tvSex.setText("女");
		} else {
			convertView.findViewById(R.id.llSex).setVisibility(View.GONE);
		}
		// TextUtils.isEmpty treats null and "" alike, so either one hides the price section.
		if (TextUtils.isEmpty(mServiceInfoList.get(position).price)) {
			convertView.findViewById(R.id.llPrice).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.llPrice).setVisibility(View.VISIBLE);
			holder.tvPrice.setText("\u00a5" + FunctionUtils.formatePrice(mServiceInfoList.get(position).price));
		}
		if (TextUtils.isEmpty(mServiceInfoList.get(position).openDttm)) {
			convertView.findViewById(R.id.llOpen).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.llOpen).setVisibility(View.VISIBLE);
			holder.tvOpen.setText(mServiceInfoList.get(position).openDttm.toString());
		}
		if (TextUtils.isEmpty(mServiceInfoList.get(position).feature)) {
			convertView.findViewById(R.id.llFeature).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.llFeature).setVisibility(View.VISIBLE);
			holder.tvFeature.setText(mServiceInfoList.get(position).feature.toString());
		}		
		// Empty and null both reach the else branch; "".equals(null) is false, so null is caught
		// by the second test. Example: "3.5" rates 3.5, while null or "" rates 5.
		if (!"".equals(mServiceInfoList.get(position).totalStarNum) &&
				mServiceInfoList.get(position).totalStarNum != null) {
			holder.rbNum.setRating(Float.parseFloat(mServiceInfoList.get(position).totalStarNum));
		} else {
			holder.rbNum.setRating(5);
		}
		// The photo is requested on every bind, so a recycled row gets the new entry's image.
		mImageLoading.loadImage(mServiceInfoList.get(position).imageUrl, holder.ivPhoto);
		return convertView;
	}
	
	class Holder {
		TextView tvName, tvSex, tvPrice, tvOpen, tvFeature;
		RatingBar rbNum;
		ImageView ivPhoto;
	};
}

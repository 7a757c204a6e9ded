/*
 * Holds one coupon list entry, joining the coupon's own data with its merchant's name, cover image
 * and position, and makes it Parcelable. writeToParcel writes the eleven strings with the coupon
 * first, then the merchant, then the dates and location. createFromParcel reads them in the same
 * sequence into a new bean.
 */
package com.mivaro.mobile.life.models.commercial;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠券
 * 
 */
public class CouponListDataBean implements Parcelable {

	public String branchCoverImgUrl;// 商户封面图
	public String branchId;// 商家ID
	public String branchName;// 商家名称
	public String couponDownloadTimes;// 已下载次数
	public String couponId; // 优惠券ID
	public String couponName; // 优惠券名称
	public String distance;// 距离
	/**
	 * Both dates are kept as strings exactly as received, and this class does not compare them.
	 */
	public String effectDateEnd;// 优惠券截止日期
	public String effectDateStart; // 优惠券生效日期
	public String latitude; // 供应商地址纬度
	public String longitude; // 供应商地址经度


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(couponId);
		dest.writeString(couponName);
		dest.writeString(branchId);
		dest.writeString(branchName);
		dest.writeString(branchCoverImgUrl);
		dest.writeString(couponDownloadTimes);
		// The end date is written before the start date, and createFromParcel reads them in that
		// same swapped order, so the two must be reordered together if at all.
		dest.writeString(effectDateEnd);
		dest.writeString(effectDateStart);
		dest.writeString(distance);
		dest.writeString(latitude);
		dest.writeString(longitude);
	}

	public static final Parcelable.Creator<CouponListDataBean> CREATOR = new Creator<CouponListDataBean>() {

		@Override
		public CouponListDataBean[] newArray(int size) {
			return null;
		}

		@Override
		public CouponListDataBean createFromParcel(Parcel source) {
			CouponListDataBean bean = new CouponListDataBean();
			bean.couponId = source.readString();
			bean.couponName = source.readString();
			bean.branchId = source.readString();
			bean.branchName = source.readString();
			bean.branchCoverImgUrl = source.readString();
			bean.couponDownloadTimes = source.readString();
			bean.effectDateEnd = source.readString();
			bean.effectDateStart = source.readString();
			bean.distance = source.readString();
			bean.latitude = source.readString();
			bean.longitude = source.readString();
			
			return bean;
		}

	};

}

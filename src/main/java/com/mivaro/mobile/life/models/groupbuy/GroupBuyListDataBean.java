/*
 * Holds one entry of the group-buy list and makes it Parcelable, with product codes, images,
 * prices, sales count and location. writeToParcel flattens the twelve strings in an order that
 * differs from the declarations. createFromParcel reads them back in that written order into a new
 * bean.
 */
package com.mivaro.mobile.life.models.groupbuy;

import android.os.Parcel;
import android.os.Parcelable;

/** 团购 */
public class GroupBuyListDataBean implements Parcelable {

	public String goodId; // 商品平码

	public String goodsName; // 商品名称

	public String goodSrc; // 图片地址

	public String coverImgUrl; // 小图
	
	public String snProId; //商品码
	
	/**
	 * Stored as text, so the value 1 arrives as the string "1" rather than as a number.
	 */
	public String reserve; // 1:可预约的团购商品

	public String presentPrice; // 现价

	public String originPrice; // 原价

	public String saleCount; // 购买次数

	public String latitude;// 坐标N

	public String longitude;// 坐标E

	public String distance;// 距离

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// snProId is written second although it is declared fifth. Changing either the writes or
		// the reads alone misaligns every later field.
		dest.writeString(goodId);
		dest.writeString(snProId);
		dest.writeString(goodSrc);
		dest.writeString(coverImgUrl);
		dest.writeString(reserve);
		dest.writeString(goodsName);
		dest.writeString(presentPrice);
		dest.writeString(originPrice);
		dest.writeString(saleCount);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(distance);
	}

	public static final Parcelable.Creator<GroupBuyListDataBean> CREATOR = new Creator<GroupBuyListDataBean>() {

		@Override
		public GroupBuyListDataBean[] newArray(int size) {
			return null;
		}

		@Override
		public GroupBuyListDataBean createFromParcel(Parcel source) {
			// Each call fills a new, independent bean from the Parcel's current position.
			GroupBuyListDataBean buyBean = new GroupBuyListDataBean();
			buyBean.goodId = source.readString();
			buyBean.snProId = source.readString();
			buyBean.goodSrc = source.readString();
			buyBean.coverImgUrl = source.readString();
			buyBean.reserve = source.readString();
			buyBean.goodsName = source.readString();
			buyBean.presentPrice = source.readString();
			buyBean.originPrice = source.readString();
			buyBean.saleCount = source.readString();
			buyBean.latitude = source.readString();
			buyBean.longitude = source.readString();
			buyBean.distance = source.readString();
			return buyBean;
		}

	};

}

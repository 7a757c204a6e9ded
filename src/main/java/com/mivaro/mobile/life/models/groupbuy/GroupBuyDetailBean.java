/*
 * Holds the full detail of a group-buy item and makes it Parcelable, from prices, refund rules and
 * sales count to the list of shops where it can be used. writeToParcel writes twelve strings and
 * then the shop list. createFromParcel reads the strings in the same order before rebuilding the
 * list, so the list's position must match in both.
 */
package com.mivaro.mobile.life.models.groupbuy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** 团购详情 */
public class GroupBuyDetailBean implements Parcelable {

	// 商品平码
	public String goodsId;

	// 1-9宫格加介绍
	public String description;

	// 是否可预约 0:不可预约 1:可预约
	public String isReserve;
	// 图片
	public String imgSUrl;

	// 团购截至时间
	public String groupByEndTime;

	// 商品名称
	public String goodsName;

	// 原价
	public String originalPrice;

	// 现价
	public String presentPrice;

	// 商品售卖数量
	public String saleCount;

	// 退款类型：
	// 0:不可退款
	// 1:有效期内可退
	// 2:支持过期退款
	// 总论退款类型
	public String refundType;

	// 过期退款：
	// 1:收到验证码在指定有效期（当日、一周和一月）内未使用的商品支持退款 过期退款类型
	// 2:收到验证码后无论过期多久都可以退款
	public String expireRefundType;
	// 地址
	public List<GroupBuyAddressBean> groupShopsMap;
	
	// 小标签
	public String goodsTips;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(goodsId);
		dest.writeString(goodsName);
		dest.writeString(imgSUrl);
		dest.writeString(isReserve);
		dest.writeString(originalPrice);
		dest.writeString(presentPrice);
		dest.writeString(refundType);
		dest.writeString(expireRefundType);
		dest.writeString(groupByEndTime);
		dest.writeString(saleCount);
		dest.writeString(description);
		dest.writeString(goodsTips);
		// writeList stores the element count and then each element with its type, so
		// GroupBuyAddressBean's own writeToParcel decides how each shop is flattened.
		dest.writeList(groupShopsMap);
	}

	public static final Parcelable.Creator<GroupBuyDetailBean> CREATOR = new Creator<GroupBuyDetailBean>() {

		@Override
		public GroupBuyDetailBean[] newArray(int size) {
			return null;
		}

		@Override
		public GroupBuyDetailBean createFromParcel(Parcel source) {
			GroupBuyDetailBean bean = new GroupBuyDetailBean();
			bean.goodsId = source.readString();
			bean.goodsName = source.readString();
			bean.imgSUrl = source.readString();
			bean.isReserve = source.readString();
			bean.originalPrice = source.readString();
			bean.presentPrice = source.readString();
			bean.refundType = source.readString();
			bean.expireRefundType = source.readString();
			bean.groupByEndTime = source.readString();
			bean.saleCount = source.readString();
			bean.description = source.readString();
			bean.goodsTips = source.readString();
			// readList appends to the list it is given, so a fresh ArrayList is created first. The
			// class loader lets the Parcel find GroupBuyAddressBean and its CREATOR. The rebuilt
			// field is never null.
			bean.groupShopsMap = new ArrayList<GroupBuyAddressBean>();
			source.readList(bean.groupShopsMap, GroupBuyAddressBean.class.getClassLoader());
			return bean;
		}

	};

}

/*
 * Holds one merchant entry of the life-services listing as public String fields and lets it travel
 * inside Android Parcels, for example between components through an Intent. writeToParcel flattens
 * all sixteen fields in one fixed order, and CREATOR.createFromParcel reads them back in that same
 * order into a fresh instance. The two methods share nothing else, so that order is the only
 * contract between them.
 */
package com.mivaro.mobile.life.models.commercial;

import android.os.Parcel;
import android.os.Parcelable;

/** 生活服务商户 */
public class CommercialListDataBean implements Parcelable {
	public String address;// 商圈地址
	public String averageCost;// 平均消费
	public String bizDistrictName;// 挂靠商圈名称
	public String branchId;// 供应商ID
	public String branchName; // 商户名
	public String categoryNameA;// A级服务分类名称
	public String categoryNameB; // B级服务分类名称
	public String coverImgUrl; // 封面图
	public String districtName;// 区县名称
	public String latitude;// 商户地址纬度
	public String longitude;// 商户地址经度
	public String stopFlag; // 挂起标识(表示是否可用，若商户印证停用状态，前台商户列表页与详情页商户名称显示【已停用】且不可点击)
	public String totalStarNum; // 服务商户总体评分，满分为10颗星
	public String distance;// 距离
	public String hasCoupon; // 0:无, 1:有
	public String phoneNumber;// 商户联系电话
	
	@Override
	public int describeContents() {
		// Zero because every field is a String, so nothing written needs special handling such as
		// a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// The write order differs from the declaration order. A new field must be added at the
		// same position here and in createFromParcel, or every later field is read into the wrong
		// member.
		dest.writeString(branchId);
		dest.writeString(branchName);
		dest.writeString(coverImgUrl);
		dest.writeString(averageCost);
		dest.writeString(totalStarNum);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(stopFlag);
		dest.writeString(districtName);
		dest.writeString(categoryNameA);
		dest.writeString(categoryNameB);		
		dest.writeString(bizDistrictName);
		dest.writeString(distance);
		dest.writeString(hasCoupon);
		dest.writeString(address);
		dest.writeString(phoneNumber);

	}

	public static final Parcelable.Creator<CommercialListDataBean> CREATOR = new Creator<CommercialListDataBean>() {

		@Override
		public CommercialListDataBean[] newArray(int size) {

			return null;
		}

		@Override
		public CommercialListDataBean createFromParcel(Parcel source) {
			// Each readString consumes the next string written above, so a field written as null
			// comes back as null.
			CommercialListDataBean bean = new CommercialListDataBean();
			bean.branchId = source.readString();
			bean.branchName = source.readString();
			bean.coverImgUrl = source.readString();
			bean.averageCost = source.readString();
			bean.totalStarNum = source.readString();
			bean.longitude = source.readString();
			bean.latitude = source.readString();
			bean.stopFlag = source.readString();
			bean.districtName = source.readString();
			bean.categoryNameA = source.readString();
			bean.categoryNameB = source.readString();
			bean.bizDistrictName = source.readString();
			bean.distance = source.readString();
			bean.hasCoupon = source.readString();
			bean.address = source.readString();
			bean.phoneNumber = source.readString();
			return bean;
		}

	};

}

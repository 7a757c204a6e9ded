/*
 * Holds one shop where a group-buy item can be used, with its id, name, address, phone and travel
 * tips. It is Parcelable so that a list of these shops can be flattened inside GroupBuyDetailBean.
 * The five strings are written and read in declaration order.
 */
package com.mivaro.mobile.life.models.groupbuy;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupBuyAddressBean implements Parcelable{
	public String shopId;// 供应商Id
	public String shopName;// 供应商名称
	public String address;// 供应商地址
	public String telephone;// 供应商联系电话
	public String trafficTips;// 交通提示
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(shopId);
		dest.writeString(shopName);
		dest.writeString(address);
		dest.writeString(telephone);
		dest.writeString(trafficTips);
	}
	
	public static final Parcelable.Creator<GroupBuyAddressBean> CREATOR = new Parcelable.Creator<GroupBuyAddressBean>() {
		
		@Override
		public GroupBuyAddressBean[] newArray(int size) {
			return null;
		}
		
		@Override
		public GroupBuyAddressBean createFromParcel(Parcel source) {
			// Reads the fields in the order writeToParcel wrote them.
			GroupBuyAddressBean bean = new GroupBuyAddressBean();
			bean.shopId = source.readString();
			bean.shopName = source.readString();
			bean.address = source.readString();
			bean.telephone = source.readString();
			bean.trafficTips = source.readString();
			return bean;
		}
	};
}

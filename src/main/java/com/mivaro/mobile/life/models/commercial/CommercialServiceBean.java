/*
 * Carries a service category's id and name as a Parcelable, writing the two strings id first and
 * reading them back in the same order.
 */
package com.mivaro.mobile.life.models.commercial;

import android.os.Parcel;
import android.os.Parcelable;

public class CommercialServiceBean implements Parcelable {
	public String serviceCataId;// 类别ID

	public String serviceCataName;// 类别名称

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serviceCataId);
		dest.writeString(serviceCataName);
	}

	public static final Parcelable.Creator<CommercialServiceBean> CREATOR = new Parcelable.Creator<CommercialServiceBean>() {

		@Override
		public CommercialServiceBean createFromParcel(Parcel source) {
			CommercialServiceBean mCommercialServiceBean = new CommercialServiceBean();
			mCommercialServiceBean.serviceCataId = source.readString();
			mCommercialServiceBean.serviceCataName = source.readString();
			return mCommercialServiceBean;
		}

		@Override
		public CommercialServiceBean[] newArray(int size) {
			// Returns an array of the requested size with every slot null, which the Parcel fills
			// when a whole array of these beans is read.
			return new CommercialServiceBean[size];
		}
	};

}

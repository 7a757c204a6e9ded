/*
 * Carries a voucher's id, name and description as a Parcelable, writing and reading the three
 * strings in the order id, name, description.
 */
package com.mivaro.mobile.life.models.commercial;

import android.os.Parcel;
import android.os.Parcelable;

public class CommercialVoucherBean implements Parcelable {
	public String voucherDesc; // 优惠券描述

	public String voucherId;// 优惠券ID

	public String voucherName; // 优惠券名称

	@Override
	public int describeContents() {
		// Zero since only plain strings are flattened.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(voucherId);
		dest.writeString(voucherName);
		dest.writeString(voucherDesc);
	}

	public static final Parcelable.Creator<CommercialVoucherBean> CREATOR = new Parcelable.Creator<CommercialVoucherBean>() {

		@Override
		public CommercialVoucherBean createFromParcel(Parcel source) {
			CommercialVoucherBean mCommercialVoucherBean = new CommercialVoucherBean();
			mCommercialVoucherBean.voucherId = source.readString();
			mCommercialVoucherBean.voucherName = source.readString();
			mCommercialVoucherBean.voucherDesc = source.readString();
			return mCommercialVoucherBean;
		}

		@Override
		public CommercialVoucherBean[] newArray(int size) {
			// Gives a sized array of null entries for the Parcel to fill when it reads an array of
			// vouchers.
			return new CommercialVoucherBean[size];
		}
	};

}

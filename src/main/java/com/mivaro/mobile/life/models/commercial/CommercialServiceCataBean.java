/*
 * Carries one service entry under a category as a Parcelable, holding its name, image address,
 * rating, opening hours, capacity and feature code. writeToParcel puts the seven strings into the
 * Parcel in one fixed order, and CREATOR rebuilds a new bean by reading them in that order.
 */
package com.mivaro.mobile.life.models.commercial;

import android.os.Parcel;
import android.os.Parcelable;

public class CommercialServiceCataBean implements Parcelable {
	public String capacity;// 容量

	public String feature;// 类型:01：肩颈，02：颈椎，03：腰椎，04：头部，61：快速理疗，05：胸椎，06：背部，07：全身，08：古代旗袍，81：手部理疗，
							// 82：足部理疗，09：美女新娘，10：腿部，99：四肢,98：插花艺术，97：舞蹈瑜珈，96：书画篆刻，95：太极拳，83：头部理疗，84：小儿推拿，08：旗袍局

	public String openDttm;// 营业时间

	/**
	 * This id is the first value written and the first read, so it leads the parcelled form.
	 */
	public String serviceInfoId;

	public String serviceInfoName;// 服务名称

	public String serviceInfoUrl;// 图片地址

	public String totalStarNum;// 评价

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel exactly, since the Parcel stores values one
		// after another with no field names. Moving one write without the matching read hands each
		// later string to the wrong field.
		dest.writeString(serviceInfoId);
		dest.writeString(serviceInfoName);
		dest.writeString(serviceInfoUrl);
		dest.writeString(totalStarNum);
		dest.writeString(openDttm);
		dest.writeString(capacity);
		dest.writeString(feature);
	}

	public static final Parcelable.Creator<CommercialServiceCataBean> CREATOR = new Parcelable.Creator<CommercialServiceCataBean>() {

		@Override
		public CommercialServiceCataBean createFromParcel(Parcel source) {
			CommercialServiceCataBean mCommercialServiceCataBean = new CommercialServiceCataBean();
			mCommercialServiceCataBean.serviceInfoId = source.readString();
			mCommercialServiceCataBean.serviceInfoName = source.readString();
			mCommercialServiceCataBean.serviceInfoUrl = source.readString();
			mCommercialServiceCataBean.totalStarNum = source.readString();
			mCommercialServiceCataBean.openDttm = source.readString();
			mCommercialServiceCataBean.capacity = source.readString();
			mCommercialServiceCataBean.feature = source.readString();
			return mCommercialServiceCataBean;
		}

		@Override
		public CommercialServiceCataBean[] newArray(int size) {
			// Gives an array of the requested size with all entries null, for the Parcel to fill
			// when an array of these beans is read.
			return new CommercialServiceCataBean[size];
		}
	};

}

/*
 * Describes one service in a merchant's service list and makes it Parcelable, covering price,
 * feature code, opening hours, rating, sex code, image and id. Its eight String fields are written
 * in a fixed order that starts with the name and ends with the id. createFromParcel reads them
 * back in exactly that order into a new instance.
 */
package com.mivaro.mobile.life.models.commercial;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务 
 * 
 */
public class CommercialServiceInfoListBean implements Parcelable {

	public String feature; // 类型:01：肩颈，02：颈椎，03：腰椎，04：头部，61：快速理疗，05：胸椎，06：背部，07：全身，08：古代旗袍，81：手部理疗，
							// 82：足部理疗，09：美女新娘，10：腿部，99：四肢,98：插花艺术，97：舞蹈瑜珈，96：书画篆刻，95：太极拳，83：头部理疗，84：小儿推拿

	public String openDttm;// 营业时间

	public String price;// 价格

	public String serviceInfoName; // 服务名称

	/**
	 * Kept as the text codes listed beside it, not as a boolean or a number.
	 */
	public String sex; // 性别 1:男 男
						// 0:女

	public String totalStarNum;// 评价
	
	public String imageUrl; // 图片
	
	public String serviceInfoId; // 服务id

	// writeToParcel方法，将类的数据写入外部提供的Parcel中
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// serviceInfoId is declared last and also written last. Inserting a field in the middle
		// shifts every value read after it, unless createFromParcel changes in the same way.
		dest.writeString(serviceInfoName);
		dest.writeString(price);
		dest.writeString(feature);
		dest.writeString(openDttm);
		dest.writeString(totalStarNum);
		dest.writeString(sex);
		dest.writeString(imageUrl);
		dest.writeString(serviceInfoId);
	}

	// 实例化内部对象CREATOR实现接口Parcelable.Creator
	public static final Parcelable.Creator<CommercialServiceInfoListBean> CREATOR = new Parcelable.Creator<CommercialServiceInfoListBean>() {

		@Override
		public CommercialServiceInfoListBean createFromParcel(Parcel source) {
			CommercialServiceInfoListBean mCommercialServiceInfoListBean = new CommercialServiceInfoListBean();
			mCommercialServiceInfoListBean.serviceInfoName = source.readString();
			mCommercialServiceInfoListBean.price = source.readString();
			mCommercialServiceInfoListBean.feature = source.readString();
			mCommercialServiceInfoListBean.openDttm = source.readString();
			mCommercialServiceInfoListBean.totalStarNum = source.readString();
			mCommercialServiceInfoListBean.sex = source.readString();
			mCommercialServiceInfoListBean.imageUrl = source.readString();
			mCommercialServiceInfoListBean.serviceInfoId = source.readString();
			return mCommercialServiceInfoListBean;
		}

		@Override
		public CommercialServiceInfoListBean[] newArray(int size) {
			// Returns a sized array of null entries, used when the Parcel reads an array of these
			// beans.
			return new CommercialServiceInfoListBean[size];
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}

}

/*
 * Holds one user comment on a service, with its author, avatar, text, time and score, as
 * Parcelable strings. The writer and CREATOR walk the seven fields in the same order, starting
 * with commentId, so any added field must be placed at the same position in both.
 */
package com.mivaro.mobile.life.models.commercial;

import android.os.Parcel;
import android.os.Parcelable;

public class CommercialServiceInfoDetailBean implements Parcelable {
	public String commentDttm;// 评论时间

	public String commentId; // 评论ID

	/**
	 * Kept as a String like the other values, so turning it into a number is left to whoever reads
	 * it.
	 */
	public String itemScore;// item评分

	public String userAvatarUrl; // 用户头像地址

	public String userId;// 用户ID

	public String content; // 评论内容

	public String userNickName; // 用户昵称

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(commentId);
		dest.writeString(userId);
		dest.writeString(userNickName);
		dest.writeString(content);
		dest.writeString(userAvatarUrl);
		dest.writeString(commentDttm);
		dest.writeString(itemScore);
	}

	public static final Parcelable.Creator<CommercialServiceInfoDetailBean> CREATOR = new Parcelable.Creator<CommercialServiceInfoDetailBean>() {

		@Override
		public CommercialServiceInfoDetailBean createFromParcel(Parcel source) {
			// A new bean is built for each read and filled field by field, because the class has
			// no constructor that takes a Parcel.
			CommercialServiceInfoDetailBean mCommercialServiceInfoDetailBean = new CommercialServiceInfoDetailBean();
			mCommercialServiceInfoDetailBean.commentId = source.readString();
			mCommercialServiceInfoDetailBean.userId = source.readString();
			mCommercialServiceInfoDetailBean.userNickName = source.readString();
			mCommercialServiceInfoDetailBean.content = source.readString();
			mCommercialServiceInfoDetailBean.userAvatarUrl = source.readString();
			mCommercialServiceInfoDetailBean.commentDttm = source.readString();
			mCommercialServiceInfoDetailBean.itemScore = source.readString();
			return mCommercialServiceInfoDetailBean;
		}

		@Override
		public CommercialServiceInfoDetailBean[] newArray(int size) {
			// Returns a sized array of null slots for the Parcel to fill.
			return new CommercialServiceInfoDetailBean[size];
		}
	};
}

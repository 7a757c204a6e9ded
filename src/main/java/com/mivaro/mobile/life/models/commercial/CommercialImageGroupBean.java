/*
 * Carries one picture group of a branch (ids, name and picture count) across a Parcel;
 * CommercialDetailBean reads these into its image group list. writeToParcel writes the four
 * strings in declaration order and CREATOR reads them back in the same order.
 */
package com.mivaro.mobile.life.models.commercial;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 方所图片分类信息
 */
public class CommercialImageGroupBean implements Parcelable {
    public String imgGroupId;//方所图片组id
    public String imgGroupName;//方所图片组名称
    public String imgCategoryId;//方所图片分类id
    /**
     * The count stays a string as received; nothing here parses it or checks it against any
     * picture list.
     */
    public String imgNum;//方所图片组内图片数量

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgGroupId);
        dest.writeString(imgGroupName);
        dest.writeString(imgCategoryId);
        dest.writeString(imgNum);
    }

    public static final Parcelable.Creator<CommercialImageGroupBean> CREATOR = new Parcelable.Creator<CommercialImageGroupBean>() {

        @Override
        public CommercialImageGroupBean createFromParcel(Parcel source) {
            CommercialImageGroupBean mCommercialImageGroupBean = new CommercialImageGroupBean();
            mCommercialImageGroupBean.imgGroupId = source.readString();
            mCommercialImageGroupBean.imgGroupName = source.readString();
            mCommercialImageGroupBean.imgCategoryId = source.readString();
            mCommercialImageGroupBean.imgNum = source.readString();
            return mCommercialImageGroupBean;
        }

        @Override
        public CommercialImageGroupBean[] newArray(int size) {
            // Used by Parcel for arrays of this bean.
            return new CommercialImageGroupBean[size];
        }
    };
}

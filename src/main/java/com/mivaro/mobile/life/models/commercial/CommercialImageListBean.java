/*
 * Carries one branch picture (id, description, group id and url) across a Parcel;
 * CommercialDetailBean reads these into its image list. The four strings are written and read back
 * in the same order.
 */
package com.mivaro.mobile.life.models.commercial;

import android.os.Parcel;
import android.os.Parcelable;

public class CommercialImageListBean implements Parcelable{

    public String imgId;
    public String imgDescription;
    /**
     * Written third and read third. Moving it in only one of the two methods would swap its value
     * with imgDescription or imgUrl.
     */
    public String imgGroupId;
    public String imgUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgId);
        dest.writeString(imgDescription);
        dest.writeString(imgGroupId);
        dest.writeString(imgUrl);
    }


    public static final Parcelable.Creator<CommercialImageListBean> CREATOR = new Parcelable.Creator<CommercialImageListBean>() {
        @Override
        public CommercialImageListBean createFromParcel(Parcel source) {
            CommercialImageListBean mCommercialImageListBean = new CommercialImageListBean();
            mCommercialImageListBean.imgId = source.readString();
            mCommercialImageListBean.imgDescription = source.readString();
            mCommercialImageListBean.imgGroupId = source.readString();
            mCommercialImageListBean.imgUrl = source.readString();
            return mCommercialImageListBean;
        }

        @Override
        public CommercialImageListBean[] newArray(int size) {
            // Used by Parcel for arrays of this bean.
            return new CommercialImageListBean[size];
        }
    };

}

/*
 * Carries one comment picture (id, url and description) across a Parcel. writeToParcel writes the
 * three strings in that order and CREATOR reads them back in the same order, which is what lets a
 * CommercialCommentBean carry a list of these.
 */
package com.mivaro.mobile.life.models.commercial;

import android.os.Parcel;
import android.os.Parcelable;

public class CommercialCommentPicBean implements Parcelable{

    public String imgId;
    public String url;
    public String desc;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgId);
        dest.writeString(url);
        dest.writeString(desc);
    }


    /**
     * Parcel looks up this field to rebuild each element when CommercialCommentBean reads its
     * picture list.
     */
    public static final Parcelable.Creator<CommercialCommentPicBean> CREATOR = new Parcelable.Creator<CommercialCommentPicBean>() {
        @Override
        public CommercialCommentPicBean createFromParcel(Parcel source) {
            CommercialCommentPicBean mCommercialCommentPicBean = new CommercialCommentPicBean();
            mCommercialCommentPicBean.imgId = source.readString();
            mCommercialCommentPicBean.url = source.readString();
            mCommercialCommentPicBean.desc = source.readString();
            return mCommercialCommentPicBean;
        }

        @Override
        public CommercialCommentPicBean[] newArray(int size) {
            return new CommercialCommentPicBean[size];
        }
    };
}

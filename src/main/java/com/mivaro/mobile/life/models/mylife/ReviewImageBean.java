/*
 * Holds one image attached to a review, tied to a branch and a comment by id, and parcels its four
 * strings in a fixed order.
 */
package com.mivaro.mobile.life.models.mylife;

import android.os.Parcel;
import android.os.Parcelable;

public class ReviewImageBean implements Parcelable {
    public String branchId;
    public String commentId;
    public String imgId;
    public String url;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(branchId);
        dest.writeString(commentId);
        dest.writeString(imgId);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<ReviewImageBean> CREATOR = new Parcelable.Creator<ReviewImageBean>() {
        @Override
        public ReviewImageBean[] newArray(int size) {
            return new ReviewImageBean[size];
        }

        @Override
        public ReviewImageBean createFromParcel(Parcel source) {
            // Reads branchId, commentId, imgId and url in the same order writeToParcel emits them;
            // a mismatch would shift values between fields.
            ReviewImageBean rb = new ReviewImageBean();
            rb.branchId = source.readString();
            rb.commentId = source.readString();
            rb.imgId = source.readString();
            rb.url = source.readString();

            return rb;
        }
    };
}

/*
 * Holds one service category's id and display name and lets Android carry it through a Parcel;
 * writeToParcel and the CREATOR handle the two strings in the same order, id then name.
 */
package com.mivaro.mobile.life.models.home;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务分类项JavaBean
 */
public class CategoryBean implements Parcelable {
    public String categoryId;
    public String categoryName;

    public static final Parcelable.Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }

        @Override
        public CategoryBean createFromParcel(Parcel source) {
            // Uses the empty constructor, then reads id before name to mirror writeToParcel;
            // either field written as null comes back as null.
            CategoryBean cb = new CategoryBean();
            cb.categoryId = source.readString();
            cb.categoryName = source.readString();

            return cb;
        }
    };

    public CategoryBean() {

    }

    public CategoryBean(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryId);
        dest.writeString(categoryName);
    }

}

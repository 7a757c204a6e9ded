/*
 * Holds a pair of left and right tab entries, each an id with a name, and flattens them into a
 * Parcel as four strings so the pair can pass between Android components.
 */
package com.mivaro.mobile.life.models.more;

import android.os.Parcel;
import android.os.Parcelable;

public class MerchantTabModel implements Parcelable {
    public String leftId;
    public String leftName;
    public String rightId;
    public String rightName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order leftId, leftName, rightId, rightName is the whole wire format;
        // createFromParcel reads the same order, so both sides must change together.
        dest.writeString(this.leftId);
        dest.writeString(this.leftName);
        dest.writeString(this.rightId);
        dest.writeString(this.rightName);
    }

    public static final Creator<MerchantTabModel> CREATOR = new Creator<MerchantTabModel>() {
        @Override
        public MerchantTabModel[] newArray(int size) {
            return new MerchantTabModel[size];
        }

        @Override
        public MerchantTabModel createFromParcel(Parcel source) {
            MerchantTabModel mtm = new MerchantTabModel();
            mtm.leftId = source.readString();
            mtm.leftName = source.readString();
            mtm.rightId = source.readString();
            mtm.rightName = source.readString();

            return mtm;
        }
    };
}

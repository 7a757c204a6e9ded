/*
 * Holds the overall voucher record of an order, with code, password, validity times and usage
 * values as strings, and parcels it so OrderDetailBean can embed it through writeParcelable. The
 * eleven fields are written and read in one fixed order.
 */
package com.mivaro.mobile.life.models.mylife;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用券码信息
 */
public class MultiUseVoucherBean implements Parcelable {
    public String voucherCode;
    public String voucherPasswd;
    public String startTime;
    public String endTime;
    /**
     * These six usage values are held as strings; their order here, from preused to obsolete, must
     * match the reads in createFromParcel.
     */
    public String preused;
    public String overUsed;
    public String notUse;
    public String used;
    public String sendCount;
    public String obsolete;
    public String spOrderId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(voucherCode);
        dest.writeString(voucherPasswd);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(preused);
        dest.writeString(overUsed);
        dest.writeString(notUse);
        dest.writeString(used);
        dest.writeString(sendCount);
        dest.writeString(obsolete);
        dest.writeString(spOrderId);
    }

    public static final Creator<MultiUseVoucherBean> CREATOR = new Creator<MultiUseVoucherBean>() {
        @Override
        public MultiUseVoucherBean createFromParcel(Parcel source) {
            // OrderDetailBean reaches this through readParcelable with this class's loader; it
            // reads the eleven strings in the order writeToParcel wrote them.
            MultiUseVoucherBean bean = new MultiUseVoucherBean();
            bean.voucherCode = source.readString();
            bean.voucherPasswd = source.readString();
            bean.startTime = source.readString();
            bean.endTime = source.readString();
            bean.preused = source.readString();
            bean.overUsed = source.readString();
            bean.notUse = source.readString();
            bean.used = source.readString();
            bean.sendCount = source.readString();
            bean.obsolete = source.readString();
            bean.spOrderId = source.readString();
            return bean;
        }

        @Override
        public MultiUseVoucherBean[] newArray(int size) {
            return new MultiUseVoucherBean[size];
        }
    };
}

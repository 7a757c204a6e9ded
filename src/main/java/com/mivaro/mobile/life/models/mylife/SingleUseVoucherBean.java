/*
 * Holds one per-item voucher of an order, with code, password, status, validity times and order
 * ids, and parcels it as seven strings so OrderDetailBean can carry an array of them.
 */
package com.mivaro.mobile.life.models.mylife;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分券信息
 */
public class SingleUseVoucherBean implements Parcelable {
    public String voucherCode;      //券代码
    public String voucherPasswd;    //券密码
    public String status;           //状态
    public String startTime;        //开始时间
    public String endTime;          //结束时间
    public String orderItemId;      //子订单id
    public String spOrderId;        //订单号

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is what createFromParcel reads back; OrderDetailBean's array writing
        // calls this for each element after recording its class name.
        dest.writeString(voucherCode);
        dest.writeString(voucherPasswd);
        dest.writeString(status);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(orderItemId);
        dest.writeString(spOrderId);
    }

    public static final Creator<SingleUseVoucherBean> CREATOR = new Creator<SingleUseVoucherBean>() {
        @Override
        public SingleUseVoucherBean createFromParcel(Parcel source) {
            // Reached through OrderDetailBean's readParcelableArray with this class's loader; each
            // voucher is read as seven strings in write order.
            SingleUseVoucherBean bean = new SingleUseVoucherBean();
            bean.voucherCode = source.readString();
            bean.voucherPasswd = source.readString();
            bean.status = source.readString();
            bean.startTime = source.readString();
            bean.endTime = source.readString();
            bean.orderItemId = source.readString();
            bean.spOrderId = source.readString();
            return bean;
        }

        @Override
        public SingleUseVoucherBean[] newArray(int size) {
            return new SingleUseVoucherBean[size];
        }
    };
}

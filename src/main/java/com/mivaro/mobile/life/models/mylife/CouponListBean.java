/*
 * Holds one entry of a coupon list, including the list's total record count, and moves it through
 * an Android Parcel as ten strings written and read in the same order.
 */
package com.mivaro.mobile.life.models.mylife;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠券列表信息
 */
public class CouponListBean implements Parcelable {
    public String userId;           // 用户id
    /**
     * Kept as a string, so a caller needing the number must parse it; it counts the whole result,
     * not this entry.
     */
    public String totalDataCount;   // 总记录数
    public String couponId;         // 优惠券id
    public String couponType;       // 优惠券类型
    public String couponNum;        // 优惠券编号
    public String couponName;       // 优惠券名称标识
    public String effectDateStart;  // 生效开始时间
    public String effectDateEnd;    // 生效结束时间
    public String ccouponImgUrl;    // 优惠券图片
    public String couponStatus;     // 优惠券状态

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // userId and totalDataCount go first; createFromParcel must read them first too, then the
        // coupon fields in the same sequence.
        dest.writeString(this.userId);
        dest.writeString(this.totalDataCount);
        dest.writeString(this.couponId);
        dest.writeString(this.couponType);
        dest.writeString(this.couponNum);
        dest.writeString(this.couponName);
        dest.writeString(this.effectDateStart);
        dest.writeString(this.effectDateEnd);
        dest.writeString(this.ccouponImgUrl);
        dest.writeString(this.couponStatus);
    }

    public static final Creator<CouponListBean> CREATOR = new Creator<CouponListBean>() {
        @Override
        public CouponListBean createFromParcel(Parcel source) {
            // Builds the bean with the default constructor and fills fields in write order; a null
            // written for a field comes back as null.
            CouponListBean clb = new CouponListBean();
            clb.userId = source.readString();
            clb.totalDataCount = source.readString();
            clb.couponId = source.readString();
            clb.couponType = source.readString();
            clb.couponNum = source.readString();
            clb.couponName = source.readString();
            clb.effectDateStart = source.readString();
            clb.effectDateEnd = source.readString();
            clb.ccouponImgUrl = source.readString();
            clb.couponStatus = source.readString();

            return clb;
        }

        @Override
        public CouponListBean[] newArray(int size) {
            return new CouponListBean[size];
        }
    };
}

/*
 * Describes one electronic group-buy coupon, with prices, validity window, usage time and refund
 * details held as strings, and makes it Parcelable. writeToParcel emits the sixteen fields in
 * declaration order and the CREATOR reads them back in that order, so the field list, the writes
 * and the reads form one layout that must stay aligned.
 */
package com.mivaro.mobile.life.models.mylife;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 电子券详情
 */
public class GroupbuyCouponDetailBean implements Parcelable {
    public String couponId;     //优惠券id
    public String couponNo;     //优惠券号码
    public String couponName;   //商品名称
    public String couponStatus; //优惠券状态
    public String bimg; //商品图片url
    public String limg; //详情商品图片url
    public String simg; //中等图片url
    /**
     * Prices are text, so a difference needs conversion first: originalPrice "100" and
     * currentPrice "80" give 20 only after both are parsed as numbers.
     */
    public String originalPrice;    //原价
    public String currentPrice; //当前价格
    public String effectiveDate;    //有效起始时间
    public String expireDate;   //有效截至时间
    public String description;  //描述
    public String tips; //消费提示
    public String usedTime; //消费时间
    public String refundType;   //退款类型
    public String expireRefundType; //过期退款类型

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(couponId);
        dest.writeString(couponNo);
        dest.writeString(couponName);
        dest.writeString(couponStatus);
        // Images go bimg, limg, simg here, while MyCouponListBean writes bimg, simg, limg; each
        // class reads back in its own order, so the two layouts are not interchangeable.
        dest.writeString(bimg);
        dest.writeString(limg);
        dest.writeString(simg);
        dest.writeString(originalPrice);
        dest.writeString(currentPrice);
        dest.writeString(effectiveDate);
        dest.writeString(expireDate);
        dest.writeString(description);
        dest.writeString(tips);
        dest.writeString(usedTime);
        dest.writeString(refundType);
        dest.writeString(expireRefundType);
    }

    public static final Creator<GroupbuyCouponDetailBean> CREATOR = new Creator<GroupbuyCouponDetailBean>() {
        @Override
        public GroupbuyCouponDetailBean createFromParcel(Parcel source) {
            // Reads the sixteen strings in write order; a read added or removed here without the
            // matching write shifts every later field.
            GroupbuyCouponDetailBean gcdb = new GroupbuyCouponDetailBean();
            gcdb.couponId = source.readString();
            gcdb.couponNo = source.readString();
            gcdb.couponName = source.readString();
            gcdb.couponStatus = source.readString();
            gcdb.bimg = source.readString();
            gcdb.limg = source.readString();
            gcdb.simg = source.readString();
            gcdb.originalPrice = source.readString();
            gcdb.currentPrice = source.readString();
            gcdb.effectiveDate = source.readString();
            gcdb.expireDate = source.readString();
            gcdb.description = source.readString();
            gcdb.tips = source.readString();
            gcdb.usedTime = source.readString();
            gcdb.refundType = source.readString();
            gcdb.expireRefundType = source.readString();

            return gcdb;
        }

        @Override
        public GroupbuyCouponDetailBean[] newArray(int size) {
            return new GroupbuyCouponDetailBean[size];
        }
    };
}

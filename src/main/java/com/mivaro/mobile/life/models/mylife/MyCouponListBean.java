/*
 * Holds one item of the user's electronic coupon list, plus the search result count, and parcels
 * it as eleven strings in a fixed order shared by writeToParcel and the CREATOR.
 */
package com.mivaro.mobile.life.models.mylife;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我的电子券信息列表
 */
public class MyCouponListBean implements Parcelable {
    /**
     * Belongs to the whole search rather than this coupon, yet each bean carries its own copy, as
     * a string.
     */
    public String numberFound;  //搜索结果个数
    public String couponId;     //优惠券ID
    public String couponNo;     //优惠券编号
    public String couponName;   //优惠券名称标识
    public String bimg; //商品图片url
    public String simg; //中等图片url
    public String limg; //详情商品图片url
    public String couponStatus; //优惠券状态
    public String effectiveDate;    //生效开始时间
    public String expireDate;   //生效结束时间
    public String sourceType;   //电子券来源类型

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.numberFound);
        dest.writeString(this.couponId);
        dest.writeString(this.couponNo);
        dest.writeString(this.couponName);
        dest.writeString(this.bimg);
        // Images go bimg, simg, limg here, unlike GroupbuyCouponDetailBean's bimg, limg, simg;
        // createFromParcel below follows this class's own order.
        dest.writeString(this.simg);
        dest.writeString(this.limg);
        dest.writeString(this.couponStatus);
        dest.writeString(this.effectiveDate);
        dest.writeString(this.expireDate);
        dest.writeString(this.sourceType);
    }

    public static final Creator<MyCouponListBean> CREATOR = new Creator<MyCouponListBean>() {
        @Override
        public MyCouponListBean createFromParcel(Parcel source) {
            // Reads the eleven strings back in write order; changing one side without the other
            // shifts every later field into the wrong slot.
            MyCouponListBean mclb = new MyCouponListBean();
            mclb.numberFound = source.readString();
            mclb.couponId = source.readString();
            mclb.couponNo = source.readString();
            mclb.couponName = source.readString();
            mclb.bimg = source.readString();
            mclb.simg = source.readString();
            mclb.limg = source.readString();
            mclb.couponStatus = source.readString();
            mclb.effectiveDate = source.readString();
            mclb.expireDate = source.readString();
            mclb.sourceType = source.readString();

            return mclb;
        }

        @Override
        public MyCouponListBean[] newArray(int size) {
            return new MyCouponListBean[size];
        }
    };
}

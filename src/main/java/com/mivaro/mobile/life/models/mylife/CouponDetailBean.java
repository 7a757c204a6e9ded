/*
 * Holds a coupon's detail together with the store it belongs to, all as strings, and lets it pass
 * through an Android Parcel. writeToParcel emits the twenty fields in declaration order and the
 * CREATOR reads them back in that same order. The Parcel stores no field names, so these two
 * sequences are the only record of the layout and must stay aligned.
 */
package com.mivaro.mobile.life.models.mylife;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠券详情Bean
 */
public class CouponDetailBean implements Parcelable {
    public String couponId;              //优惠券id
    public String couponType;            //优惠券类型
    public String couponNum;             //优惠券编码
    public String couponName;            //优惠券名称
    public String effectDateStart;       //生效开始时间
    public String effectDateEnd;         //生效结束时间
    public String couponImgUrl;          //优惠券图片
    public String couponRule;            //优惠券文案
    public String couponStatus;          //优惠券状态
    public String couponDownloadTimes;   //展示用户下载优惠券次数
    public String branchId;              //门店id
    public String branchName;            //门店名称
    public String coverImgUrl;           //门店封面图片
    public String districtName;          //行政区名称
    public String firCategoryName;       //一级分类名称
    public String secCategoryName;       //二级分类名称
    public String brahBizdistrictaName;  //商圈名称
    /**
     * Score and average cost are kept as text, so comparing them as strings would put "10" before
     * "9"; parse them before any numeric comparison.
     */
    public String totalStarNum;          //综合评分
    public String averageCost;           //人均消费
    public String stopFlag;              //是否不参与系统自动停止标识

    @Override
    public int describeContents() {
        // Zero says the flattened form holds no file descriptors; only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Store fields follow the coupon fields; adding a field anywhere means adding a matching
        // readString at the same position in createFromParcel, or every later field shifts by one.
        dest.writeString(couponId);
        dest.writeString(couponType);
        dest.writeString(couponNum);
        dest.writeString(couponName);
        dest.writeString(effectDateStart);
        dest.writeString(effectDateEnd);
        dest.writeString(couponImgUrl);
        dest.writeString(couponRule);
        dest.writeString(couponStatus);
        dest.writeString(couponDownloadTimes);
        dest.writeString(branchId);
        dest.writeString(branchName);
        dest.writeString(coverImgUrl);
        dest.writeString(districtName);
        dest.writeString(firCategoryName);
        dest.writeString(secCategoryName);
        dest.writeString(brahBizdistrictaName);
        dest.writeString(totalStarNum);
        dest.writeString(averageCost);
        dest.writeString(stopFlag);
    }

    public static final Creator<CouponDetailBean> CREATOR = new Creator<CouponDetailBean>() {
        @Override
        public CouponDetailBean createFromParcel(Parcel source) {
            // Each readString takes the next value in the stream, so this sequence must mirror
            // writeToParcel line for line.
            CouponDetailBean di = new CouponDetailBean();
            di.couponId = source.readString();
            di.couponType = source.readString();
            di.couponNum = source.readString();
            di.couponName = source.readString();
            di.effectDateStart = source.readString();
            di.effectDateEnd = source.readString();
            di.couponImgUrl = source.readString();
            di.couponRule = source.readString();
            di.couponStatus = source.readString();
            di.couponDownloadTimes = source.readString();
            di.branchId = source.readString();
            di.branchName = source.readString();
            di.coverImgUrl = source.readString();
            di.districtName = source.readString();
            di.firCategoryName = source.readString();
            di.secCategoryName = source.readString();
            di.brahBizdistrictaName = source.readString();
            di.totalStarNum = source.readString();
            di.averageCost = source.readString();
            di.stopFlag = source.readString();

            return di;
        }

        @Override
        public CouponDetailBean[] newArray(int size) {
            // Lets the platform build typed arrays, for example when a CouponDetailBean[] is read
            // back from a Parcel.
            return new CouponDetailBean[size];
        }
    };
}

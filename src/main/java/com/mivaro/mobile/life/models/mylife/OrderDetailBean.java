/*
 * Holds the full detail of one order, including an overall voucher record and an array of per-item
 * vouchers, and parcels it by nesting those voucher beans inside its own stream. Strings, the
 * nested MultiUseVoucherBean and the SingleUseVoucherBean array are written in one sequence that
 * createFromParcel must follow exactly.
 */
package com.mivaro.mobile.life.models.mylife;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderDetailBean implements Parcelable, IOrderStatus {
    public String orderId;      //订单ID
    public String saleCount;    //购买数量
    public String orderAmount;  //订单总额
    public String createTime;   //订单创建时间
    public String snProName;    //商品名称
    public MultiUseVoucherBean voucherMap;      //总券信息
    public String status;       //状态  0：未付款 1：已付款 3：关闭状态 4：退款中  7：已取消
    public String refundType;   //退款类型
    public String expireRefundType; //过期退款类型
    public String telphone;     //顾客电话
    public String tuanGouType;  //订单类型
    public String voucherType;  //券类型标识
    public String tips;         //消费提示
    public String description;  //电子券信息
    public SingleUseVoucherBean[] voucherList;  //分券信息

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(saleCount);
        dest.writeString(orderAmount);
        dest.writeString(createTime);
        dest.writeString(snProName);
        // writeParcelable stores the class name before the bean's own fields; a null voucherMap is
        // written as null and reads back as null.
        dest.writeParcelable(voucherMap, flags);
        dest.writeString(status);
        dest.writeString(refundType);
        dest.writeString(expireRefundType);
        dest.writeString(telphone);
        dest.writeString(tuanGouType);
        dest.writeString(voucherType);
        dest.writeString(tips);
        dest.writeString(description);
        // writeParcelableArray records the length and then each element with its class name; a
        // null array reads back as null.
        dest.writeParcelableArray(voucherList, flags);
    }

    public static final Creator<OrderDetailBean> CREATOR = new Creator<OrderDetailBean>() {
        @Override
        public OrderDetailBean createFromParcel(Parcel source) {
            OrderDetailBean bean = new OrderDetailBean();
            bean.orderId = source.readString();
            bean.saleCount = source.readString();
            bean.orderAmount = source.readString();
            bean.createTime = source.readString();
            bean.snProName = source.readString();
            // The class loader lets the Parcel resolve the stored class name to
            // MultiUseVoucherBean and its CREATOR.
            bean.voucherMap = (MultiUseVoucherBean) source.readParcelable(MultiUseVoucherBean.class.getClassLoader());
            bean.status = source.readString();
            bean.refundType = source.readString();
            bean.expireRefundType = source.readString();
            bean.telphone = source.readString();
            bean.tuanGouType = source.readString();
            bean.voucherType = source.readString();
            bean.tips = source.readString();
            bean.description = source.readString();
            Parcelable[] arrVoucher = source.readParcelableArray(SingleUseVoucherBean.class.getClassLoader());
            SingleUseVoucherBean[] vouchers = null;
            // readParcelableArray returns a Parcelable[], which cannot be cast to
            // SingleUseVoucherBean[] as a whole, so elements are cast one by one: two vouchers
            // written give a Parcelable[2] copied into a SingleUseVoucherBean[2]. An empty array
            // fails the length check and leaves voucherList null.
            if (null != arrVoucher && arrVoucher.length > 0) {
                vouchers = new SingleUseVoucherBean[arrVoucher.length];
                for (int i = 0; i < arrVoucher.length; i++) {
                    vouchers[i] = (SingleUseVoucherBean) arrVoucher[i];
                }
            }
            bean.voucherList = vouchers;
            return bean;
        }

        @Override
        public OrderDetailBean[] newArray(int size) {
            return new OrderDetailBean[size];
        }
    };
}

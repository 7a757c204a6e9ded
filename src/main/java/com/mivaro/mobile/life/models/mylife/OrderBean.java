/*
 * Represents one reservation order and can be built two ways: from a Parcel through the CREATOR,
 * or from a map of parsed JSON values through fromJSONParcel. Both paths fill the same ten string
 * fields. The Parcel path depends on reading them in the order writeToParcel wrote them, while the
 * map path looks each up by key, so its order is free. The status codes come from IOrderStatus,
 * which this class implements.
 */
package com.mivaro.mobile.life.models.mylife;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

/**
 * 我的预约：订单Bean
 */
public class OrderBean implements Parcelable, IOrderStatus {

    /**
     * SimpleDateFormat-style pattern: date, 24-hour time and three millisecond digits.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    public String orderId;      //订单ID
    public String tuanGouType;  //团购类型
    public String snProId;      //商品ID
    public String imgLUrl;      //商品缩略图
    public String snProName;    //商品名称
    public String saleCount;    //购买数量
    public String orderAmount;  //订单总额
    /**
     * Matches the codes named in IOrderStatus, for example "1" for STATUS_PAID; as a String it
     * must be matched with equals, since == compares references.
     */
    public String status;       //订单状态 0：未付款 1：已付款 3：关闭状态 4：退款中  7：已取消
    public String statusName;   //订单状态名称
    public String createTime;   //订单创建时间

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeString(this.tuanGouType);
        dest.writeString(this.snProId);
        dest.writeString(this.imgLUrl);
        dest.writeString(this.snProName);
        dest.writeString(this.saleCount);
        dest.writeString(this.orderAmount);
        dest.writeString(this.status);
        dest.writeString(this.statusName);
        dest.writeString(this.createTime);
    }

    public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
        @Override
        public OrderBean createFromParcel(Parcel source) {
            OrderBean ob = new OrderBean();
            ob.orderId = source.readString();
            ob.tuanGouType = source.readString();
            ob.snProId = source.readString();
            ob.imgLUrl = source.readString();
            ob.snProName = source.readString();
            ob.saleCount = source.readString();
            ob.orderAmount = source.readString();
            ob.status = source.readString();
            ob.statusName = source.readString();
            ob.createTime = source.readString();

            return ob;
        }

        @Override
        public OrderBean[] newArray(int size) {
            return new OrderBean[size];
        }
    };

    /**
     * Despite the name, this reads a map, not a Parcel. Every key but imgLUrl must be present,
     * because Map.get returns null for a missing key and getString then throws NullPointerException.
     */
    public static OrderBean fromJSONParcel(Map<String, JSONDataHolder> jsfs) {
        OrderBean bean = new OrderBean();
        // Keys are looked up by name, so map order does not matter; only imgLUrl is checked with
        // containsKey and left null when absent.
        bean.orderId = jsfs.get("orderId").getString();
        bean.tuanGouType = jsfs.get("tuanGouType").getString();
        bean.status = jsfs.get("status").getString();
        bean.imgLUrl = jsfs.containsKey("imgLUrl") ? jsfs.get("imgLUrl").getString() : null;
        bean.orderAmount = jsfs.get("orderAmount").getString();
        bean.saleCount = jsfs.get("saleCount").getString();
        bean.createTime = jsfs.get("createTime").getString();
        bean.statusName = jsfs.get("statusName").getString();
        bean.snProId = jsfs.get("snProId").getString();
        bean.snProName = jsfs.get("snProName").getString();
        return bean;
    }
}

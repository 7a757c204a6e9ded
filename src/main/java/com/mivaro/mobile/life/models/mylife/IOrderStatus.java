package com.mivaro.mobile.life.models.mylife;

/**
 * The codes are not contiguous: 2, 5 and 6 have no constant here.
 */
public interface IOrderStatus {
    /**
     * 0. 未付款
     * 1. 已付款
     * 3. 关闭
     * 4. 退款中
     * 7. 已取消
     */
    String STATUS_UNPAID = "0";     //未付款
    String STATUS_PAID = "1";       //已付款
    String STATUS_CLOSED = "3";     //已关闭
    String STATUS_REFUNDING = "4";  //退款中
    String STATUS_CANCELLED = "7";  //已取消
}

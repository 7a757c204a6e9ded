/*
 * Holds string constants for request action names and endpoint paths, followed by password-salt
 * and AES key constants. Being interface fields, all are implicitly public static final, read as
 * IStrutsAction.NAME or inherited by implementing the interface. The paths carry no host, so they
 * must be joined to a base address before use.
 */
package com.mivaro.mobile.sdk.network.request;

public interface IStrutsAction {

    /**
     * These four name actions without a file extension, except the update check, which is a PHP
     * path.
     */
    String BALANCE_VIEW = "SNiPhoneAppBalanceViewNew";
    String LOGON_NEW = "SNMTLogon";
    String LOGOFF = "SNiPhoneAppLogoff";
    String ACTION_UPDATE_VERSION = "checkupdate.php";

    /**
     * If one of these is returned from JSONRequest.getAction, it is appended straight after
     * getPrefix with no separator, so that prefix must end in a slash.
     */
    String ACTION_COMMERCIAL_UPLOAD_PIC = "mertImg/upload.json";
    String ACTION_ORDER_LIST = "groupbuy/searchMobileOrdersList.json";
    String ACTION_ORDER_DETAIL = "groupbuy/orderDetails.json";
    String ACTION_CANCEL_ORDER = "groupbuy/cancelOrder.json";
    String ACTION_REFUND_ORDER = "groupbuy/refundOrder.json";


    /**
     * -----------------------------我的生活---------------------------
     **/

    // 获取热门城市
    String ACTION_COMERCIAL_CITYREQUEST = "getHotCities.json";

    // 添加商家
    String ACTION_MORE_ADD_MERCHANT = "store/addStore.json";
    /**
     * Like the other store paths it is relative, unlike the comment-list path below, which starts
     * with a slash.
     */
    String ACTION_MORE_GETMERTBRANCHCATEGORY = "store/searchMertBranchCategoryList.json";
    /**
     * 获取商家评论列表
     **/
    String ACTION_MULIFE_COMMERCIAL_COMMENT = "/store/mertComments.json";
    // 提交商家评论
    String ACTION_COMMERCIAL_ADD_COMMENT = "store/addComment.json";
    // 商家详情获取
    String ACTION_COMERCIAL_DETAILS = "store/getStoreDetail.json";
    // 我的评论列表查询
    String ACTION_MYLIFE_COMMERCIAL_REVIEW = "userComments.json";
    // 我的评论列表查询
    String ACTION_MYLIFE_GETUSERCOMMENTS = "store/userComments.json";

    // 获取代金优惠卷详情
    String ACTION_MYLIFE_COUPON_DETAIL = "couponSearch/getCouponDetail.json";
    // 获取团购优惠卷详情
    String ACTION_MYLIFE_GROUPBUY_COUPON_DETAIL = "groupbuy/couponDetail.json";
    // 我的优惠券详情列表查询
    String ACTION_MYLIFE_MY_COUPON_LIST = "groupbuy/myCouponList.json";
    // 提交商家代金券 收码接口
    String ACTION_COMMERCIAL_SENDCOUPONMSG = "couponSearch/sendCouponMsg.json";

    // 商家折扣可用券列表查询
    String ACTION_MYLIFE_USER_COUPON_LIST = "couponSearch/userCouponList.json";

    // 领取代金卷
    String ACTION_COMMERCIAL_COLLECTCOUPON = "couponSearch/collectCoupon.json";

    // 未支付团购订单数
    String ACTION_MYLIFE_UNPAID_NUM = "groupbuy/unpaidNum.json";

    //提交服务订单
    String ACTION_GROUP_ORDER_SUBMIT = "groupbuy/submitOrderInfo.json";

    //团购订单支付
    String ACTION_GROUP_EPP_PAY = "groupbuy/paymentByEpp.json";

    //团购订单UPPAY支付
    String ACTION_UNION_PAY = "groupbuy/unionPay.json";


    // 服务点列表
    String ACTION_SERVICE_INFO_LIST = "store/serviceInfo.json";
    // 服务点详情
    String ACTION_SERVICE_INFO_DETAIL = "store/getServiceInfoDetail.json";

    // 服务评论
    String ACTION_COMMERCIAL_ADD_SERVICE_COMMENT = "servicecomment/addcomment.json";

    // 密码加密数据
    byte[] SN_LIFE_SATL = "SALT_KEY".getBytes();
    // 密码盐
    String SN_LIFE_ENCODEKEY = "KEY_HERE";
    // 默认盐
    String DEFAULTSALT = "SALT0000";
    // AES密钥
    String AESKEY = "AESKEY_PLACEHOLD";

}

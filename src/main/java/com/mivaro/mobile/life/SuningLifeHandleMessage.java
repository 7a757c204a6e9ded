/*
 * Collects the integer codes that screens and components use as Message what values for requests
 * and their outcomes; the class holds only public static final int constants and runs no code.
 * Codes come in blocks whose first value is a multiple of 256, such as 256 for login, 768 for city
 * switching and 4096 for merchant detail. The rest of a block counts up from its base, usually as
 * request, success, fail and error. Every value listed here is distinct, and a new code should
 * keep that, since two equal constants used as labels in one switch do not compile. Java copies
 * compile-time constants into the classes that read them, so after changing a value every user
 * must be rebuilt.
 */
package com.mivaro.mobile.life;

/**
 * 自定义消息id一览，只创建，不对消息进行分发
 * 从512开始是组件的消息，不要修改！！！
 */
public final class SuningLifeHandleMessage {

    /**
     * Block 256: login outcomes at 256 to 259, the version lookup at 260 to 262, two register sets
     * at 263 to 267 and log-off at 268 to 270.
     */
    public static final int MSG_LOGIN_SIGN = 256; // 用于登录界面弹出的消息标识
    public static final int MSG_LOGIN_SUCCESS = 257; // 用于登录界面弹出的消息标识
    public static final int MSG_LOGIN_FAIL = 258; // 用于登录界面弹出的消息标识
    public static final int MSG_LOGIN_ERROR = 259; // 用于登录界面弹出的消息标识
    /**
     * The version check has only this success code; its failures use 261 and 262, whose names drop
     * the SELF part.
     */
    public static final int MSG_GET_SELF_VERSION_SUCCESS = 260;
    public static final int MSG_GET_VERSION_FAIL = 261; // 获取版本号失败
    public static final int MSG_GET_VERSION_JSON_ERROR = 262; // 获取版本号的json解析错误
    public static final int MSG_NEW_REGISTER_SUCCESS = 263; // 注册成功
    public static final int MSG_NEW_REGISTER_FAIL = 264; // 注册失败
    public static final int MSG_NEW_REGISTER_ERROR = 265; // 注册请求错误
    public static final int MSG_REGISTER_SUCCESS = 266; // 注册成功
    public static final int MSG_REGISTER_FAILER = 267; // 注册失败

    public static final int MSG_LOG_OFF_SUCCESS = 268; // log off success
    public static final int MSG_LOG_OFF_FAIL = 269; // log off failed
    public static final int MSG_LOG_OFF_ERROR = 270;

    /**
     * City switching uses 768 to 771, with the base 768 as the request itself and the next three
     * as its outcomes or follow-up step.
     */
    public static final int MSG_CITY_SWITCH_REQUEST = 768; // 城市切换界面请求勒
    public static final int MSG_CITY_SWITCH_REQUEST_SUCCESS = 769; //获取城市定向列表勒
    public static final int MSG_CITY_SWITCH_REQUEST_FAIL = 770; // 获取城市定向列表 失败勒
    public static final int MSG_CITY_SWITCH_GET_CITY_FROM_LIST = 771; // 获取城市列表

    /**
     * Merchant reviews at 1280 have success and fail codes but no error code.
     */
    public static final int MSG_COMMERCIAL_COMMENT = 1280;		// 商家评价
    public static final int MSG_COMMERCIAL_COMMENT_GET_SUCCESS = 1281;	//商家评价
    public static final int MSG_COMMERCIAL_COMMENT_GET_FAIL = 1282;	//商家评价

    public static final int MSG_COMMERCIAL_SERVICE = 1792; 		// 所有服务
    public static final int MSG_COMMERCIAL_SERVICE_GET_SUCCESS = 1793; 	//获取所有服务
    public static final int MSG_COMMERCIAL_SERVICE_GET_FAIL = 1794; 	//获取所有服务
    public static final int MSG_COMMERCIAL_SERVICE_GET_ERROR = 1795; 	//获取所有服务

    /**
     * Coupon detail sits at 1536, between the review and service blocks by value though listed
     * after them; its two outcome pairs cover saving the coupon to the phone and adding it to
     * favourites.
     */
    public static final int MSG_COMMERCIAL_COUPONDETAIL = 1536;	//优惠券详情
    public static final int MSG_COMMERCIAL_COUPONDETAIL_SENDTOPHONE_SUCCESS = 1537; //优惠券详情：优惠券保存到本手机成功
    public static final int MSG_COMMERCIAL_COUPONDETAIL_SENDTOPHONE_FAIL = 1538; //优惠券详情：优惠券保存到本手机失败
    public static final int MSG_COMMERCIAL_COUPONDETAIL_COLLECTION_SUCCESS = 1539; //优惠券详情：收藏优惠券成功
    public static final int MSG_COMMERCIAL_COUPONDETAIL_COLLECTION_FAIL = 1540; //优惠券详情：收藏优惠券失败

    /**
     * 1024 is the list-page base; the merchant and group-buy filter results follow as two success
     * and fail pairs.
     */
    public static final int MSG_TAB_FILTER = 1024;      //列表页

    public static final int MSG_TAB_FILTER_COMMERCIAL_SUCCESS = 1025; //商家列表筛选
    public static final int MSG_TAB_FILTER_COMMERCIAL_FAIL = 1026; 	//商家列表筛选

    public static final int MSG_TAB_FILTER_GROUPBUY_SUCCESS = 1027;   //团购列表筛选
    public static final int MSG_TAB_FILTER_GROUPBUY_FAIL = 1028;    //团购列表筛选

    /**
     * Only the merchant pair of the 2304 block is defined, and its success name is spelled SUCESS,
     * which every reference must match.
     */
    public static final int MSG_MYLIFE_REVIEW = 2304;	//我的评价
    public static final int MSG_MYLIFE_REVIEW_COMMERCIAL_SUCESS = 2305;//我的点评：商家
    public static final int MSG_MYLIFE_REVIEW_COMMERCIAL_FAIL = 2306;//我的点评：商家

    /**
     * My-life coupon detail at 2048 and the user coupon list at 5376 follow the same four-step
     * pattern.
     */
    public static final int MSG_MYLIFE_COUPON_DETAIL = 2048;			//优惠券详情
    public static final int MSG_MYLIFE_COUPON_DETAIL_SUCCESS = 2049;	//优惠券详情
    public static final int MSG_MYLIFE_COUPON_DETAIL_FAIL = 2050;		//优惠券详情
    public static final int MSG_MYLIFE_COUPON_DETAIL_ERROR = 2051;		//优惠券详情

    public static final int MSG_MYLIFE_GET_USER_COUPONLIST = 5376;			//优惠券列表
    public static final int MSG_MYLIFE_GET_USER_COUPONLIST_SUCCESS = 5377;	//优惠券列表
    public static final int MSG_MYLIFE_GET_USER_COUPONLIST_FAIL = 5378;		//优惠券列表
    public static final int MSG_MYLIFE_GET_USER_COUPONLIST_ERROR = 5379;	//优惠券列表

    public static final int MSG_MYLIFE_GROUPBUY_COUPON_DETAIL = 6400;			//团购券列表 - 详情
    public static final int MSG_MYLIFE_GROUPBUY_COUPON_DETAIL_SUCCESS = 6401;   //团购券列表
    public static final int MSG_MYLIFE_GROUPBUY_COUPON_DETAIL_FAIL = 6402;      //团购券列表

    /**
     * The 4096 block is shared by merchant detail (4096 to 4099), photo upload (4107 to 4109),
     * posting service and merchant reviews (4110 to 4115) and photo-picker events (4117 to 4123);
     * 4100 to 4106 and 4116 are not assigned here.
     */
    public static final int MSG_COMMERCIAL_DETAIL = 4096; //商家详情
    public static final int MSG_COMMERCIAL_DETAIL_SUCCESS = 4097; //商家详情：获取成功
    public static final int MSG_COMMERCIAL_DETAIL_FAIL = 4098; //商家详情：获取失败
    public static final int MSG_COMMERCIAL_DETAIL_ERROR = 4099; //商家详情： 服务器错误

    public static final int MSG_COMMERCIAL_UPLOAD_PIC_SUCCESS = 4107; //上传照片：成功
    public static final int MSG_COMMERCIAL_UPLOAD_PIC_FAIL = 4108; //上传照片：失败
    public static final int MSG_COMMERCIAL_UPLOAD_PIC_ERROR = 4109; //上传照片：服务器错误

    public static final int MSG_COMMERCIAL_ADD_SERVICE_COMMENT_SUCCESS = 4110; //发表服务评价：成功
    public static final int MSG_COMMERCIAL_ADD_SERVICE_COMMENT_FAIL = 4111; //发表服务评价：失败
    public static final int MSG_COMMERCIAL_ADD_SERVICE_COMMENT_ERROR = 4112; //发表服务评价：服务器错误

    public static final int MSG_COMMERCIAL_ADD_COMMERCIAL_COMMENT_SUCCESS = 4113; //发表商家评价：成功
    public static final int MSG_COMMERCIAL_ADD_COMMERCIAL_COMMENT_FAIL = 4114; //发表商家评价：失败
    public static final int MSG_COMMERCIAL_ADD_COMMERCIAL_COMMENT_ERROR = 4115; //发表商家评价：服务器错误

    /**
     * Map codes: merchant marker detail at 8448 and coupon detail at 8704, each with success, fail
     * and error.
     */
    public static final int MSG_COMMERCIAL_MAP_DETAIL = 8448;            //地图   商家标记 - 商家详情
    public static final int MSG_COMMERCIAL_MAP_DETAIL_SUCCESS = 8449;  //地图
    public static final int MSG_COMMERCIAL_MAP_DETAIL_FAIL = 8450;     //地图
    public static final int MSG_COMMERCIAL_MAP_DETAIL_ERROR = 8451;    //地图

    public static final int MSG_COUPON_MAP_DETAIL = 8704;            //地图   优惠券详情
    public static final int MSG_COUPON_MAP_DETAIL_SUCCESS = 8705;    //地图   优惠券详情
    public static final int MSG_COUPON_MAP_DETAIL_FAIL = 8706;         //地图   优惠券详情
    public static final int MSG_COUPON_MAP_DETAIL_ERROR = 8707;        //地图   优惠券详情

    /**
     * Picture download uses 8192 to 8194; 8195, for switching environment, shares this block
     * though it is not a download code.
     */
    public static final int MSG_DOWNLOAD_PIC = 8192; // 用于图片下载
    public static final int MSG_DOWNLOAD_PIC_SUCCESS = 8193; // 用于图片下载
    public static final int MSG_DOWNLOAD_PIC_FAIL = 8194; // 用于图片下载
    public static final int MSG_SELECT_ENVIRONMENT_SUCCESS = 8195; // 选择环境用于切换

    /**
     * These two share the 6144 block, and their names and comments point to returning from a page
     * rather than to a request outcome.
     */
    public static final int RESULT_CODE = 6144; //返回上一个page
    public static final int RESULT_CODE_COMMERCIAL_DETAIL_TO_LIST = 6145;
    public static final int MSG_PIC_UPLOAD_HANDLE_PIC_CLICK = 4119; //照片上传：处理添加图片的消息
    public static final int MSG_PIC_UPLOAD_HANDLE_ITEM_DEL = 4120; //照片上传：删除按钮
    public static final int MSG_PIC_UPLOAD_HANDLE_ITEM_CHANGE_PIC = 4121; //照片上传：更换照片
    public static final int MSG_PIC_UPLOAD_CHANGE_CATEGORY = 4122; //照片上传：更换分类
    public static final int MSG_PIC_UPLOAD_SELECT_CATEGORY_RESULT = 4123; //照片上传：选择分类返回内容
    /**
     * The camera and album codes 4117 and 4118 come just before the picker click code 4119, so the
     * run 4117 to 4123 has no gaps.
     */
    public static final int MSG_HANDLE_CHANGE_PIC_FROM_CAMERA = 4117;
    public static final int MSG_HANDLE_CHANGE_PIC_FROM_ALBUM = 4118;

    /**
     * Search uses 4352 to 4357: request, empty result, success, fail, then two codes that turn the
     * history list on and off.
     */
    public static final int MSG_SEARCH = 4352;
    public static final int MSG_SEARCH_RESULT_EMPTY = 4353;
    public static final int MSG_SEARCH_REQUEST_SUCCESS = 4354;
    public static final int MSG_SEARCH_REQUEST_FAIL = 4355;
    public static final int MSG_SHOW_HISTORY = 4356;        //搜索界面
    public static final int MSG_NOT_SHOW_HISTORY = 4357;

    /**
     * Group buy at 4864: detail outcomes at 4865 to 4867, list filtering at 4868 and 4869, and map
     * list filtering at 4870 to 4872.
     */
    public static final int MSG_GROUPBUY = 4864;                            //团购
    public static final int MSG_GROUPBUY_DETAIL_REQUEST_SUCCESS = 4865;     //团购详情
    public static final int MSG_GROUPBUY_DETAIL_REQUEST_FAIL = 4866;        //团购详情
    public static final int MSG_GROUPBUY_DETAIL_REQUEST_ERROR = 4867;       //团购详情

    public static final int MSG_GROUPBUY_FILTER_REQUEST_SUCCESS = 4868;     //团购列表筛选
    public static final int MSG_GROUPBUY_FILTER_REQUEST_FAIL = 4869;        //团购列表筛选

    public static final int MSG_GROUPBUY_MAP_LIST_REQUEST_SUCCESS = 4870;     //地图   团购筛选
    public static final int MSG_GROUPBUY_MAP_LIST_REQUEST_FAIL = 4871;        //地图   团购筛选
    public static final int MSG_GROUPBUY_MAP_LIST_REQUEST_ERROR = 4872;       //地图   团购筛选

    /**
     * Adding a merchant uses 4608 to 4613, covering time selection, loading branch categories and
     * submitting.
     */
    public static final int MSG_ADDMERCHANT = 4608;                     //添加商家
    public static final int MSG_ADDMERCHANT_SELECTTIME = 4609;          //添加商家：选择时间
    public static final int MSG_GETMERTBRANCHCATEGORY_SUCCESS = 4610;   //添加商家：获取分类
    public static final int MSG_GETMERTBRANCHCATEGORY_FAIL = 4611;      //添加商家：获取分类
    public static final int MSG_ADDMERCHANT_SUCCESS = 4612;             //添加商家：提交成功
    public static final int MSG_ADDMERCHANT_FAIL = 4613;                //添加商家：提交失败

    public static final int MSG_SERVICE_INFO_DETAIL = 5120;             //服务提示信息详情
    public static final int MSG_SERVICE_INFO_DETAIL_SUCCESS = 5121;     //服务提示信息详情：成功
    public static final int MSG_SERVICE_INFO_DETAIL_FAIL = 5122;        //服务提示信息详情：失败
    public static final int MSG_SERVICE_INFO_DETAIL_ERROR = 5123;       //服务提示信息详情：错误


    /**
     * The payment flow spans 5632 to 5641 but is listed out of value order: order submit 5632 to
     * 5634, other pay options 5635, union pay info 5636 and 5637, YFB pay 5638 and 5639, balance
     * query 5640 and 5641.
     */
    public static final int MSG_UNION_PAY_GET_INFO_SUCCESS = 5636;  //获取银联支付信息成功
    public static final int MSG_UNION_PAY_GET_INFO_FAIL = 5637;     //获取银联支付信息失败

    public static final int MSG_GET_FLIGHT_TICKET_OTHER = 5635; //返回支付其他选项

    /**
     * These three and the pay and balance codes below have no MSG_ prefix, so a search for MSG_
     * alone misses them.
     */
    public static final int GROUP_ORDER_SUBMIT_SUCCESS = 5632 ; //团购提交订单成功
    public static final int GROUP_ORDER_SUBMIT_FAIL = 5633 ; //团购提交订单失败
    public static final int GROUP_ORDER_SUBMIT_ERROR = 5634 ; //团购提交订单错误

    public static final int GET_GROUP_YFB_PAY_SUCCESS = 5638 ; //获取易付宝付款成功
    public static final int GET_GROUP_YFB_PAY_FAIL = 5639 ; //获取易付宝付款失败


    public static final int GROUP_QUERY_BALANCE_SUCCESS = 5640 ; //查询余额成功
    public static final int GROUP_QUERY_BALANCE_FAILURE = 5641 ; //查询余额失败


    /**
     * Order codes at 5888 to 5895 come in success and fail pairs: unpaid-order count, order
     * detail, cancelling and requesting a refund.
     */
    public static final int MSG_MYLIFE_UNPAID_ORDER_NUM_SUC = 5888 ;//代付款订单数
    public static final int MSG_MYLIFE_UNPAID_ORDER_NUM_FAIL = 5889 ;//代付款订单数失败
    public static final int MSG_MYLIFE_ORDER_DETAIL_SUC = 5890 ;//订单详细
    public static final int MSG_MYLIFE_ORDER_DETAIL_FAIL = 5891 ;//订单详细失败
    public static final int MSG_MYLIFE_CANCEL_ORDER_SUC = 5892 ;//取消订单成功
    public static final int MSG_MYLIFE_CANCEL_ORDER_FAIL = 5893 ;//取消订单失败
    public static final int MSG_MYLIFE_ORDER_REFUND_SUC = 5894 ;//订单申请退款成功
    public static final int MSG_MYLIFE_ORDER_REFUND_FAIL = 5895 ;//订单申请退款失败

    /**
     * 512 is the component request itself; the codes after it move the empty view and the footer
     * view between loading and retry states.
     */
    public static final int MSG_COMP_REQUEST = 512; // 组件请求
    public static final int MSG_COMP_REQUEST_EMPTY_VIEW_TORETRY = 513; // 请求失败

    public static final int MSG_COMP_REQUEST_EMPTY_VIEW_TOLOADING = 514; // 正在请求
    public static final int MSG_COMP_REQUEST_FOOT_VIEW_TOLOADING = 515; // 正在请求
    public static final int MSG_COMP_REQUEST_FOOT_VIEW_TORETRY = 516; // 请求失败

    /**
     * 517 only hides the footer loading item, while 518 takes it out.
     */
    public static final int MSG_COMP_REQUEST_FOOT_VIEW_TOHIDE = 517; // 隐藏加载项
    public static final int MSG_COMP_REQUEST_FOOT_VIEW_REMOVE = 518; // 移除加载项

    public static final int MSG_COMP_REQUEST_JSON_PARSE_OVER = 519; // JSON PARSE完成

    public static final int MSG_COMP_REQUEST_JSON_PARSE_OVER_WITHOUT_DATA = 520; // JSON PARSE完成，但只是parse了元素信息（type,id,name），而内容没有更新

    public static final int MSG_COMP_REQUEST_COMPONENT_ERROR = 521; // 组件错误

    /**
     * 522 is the highest component code, leaving 523 to 767 free before the city block.
     */
    public static final int MSG_COMP_REQUEST_NO_DATA = 522;// 无数据
}

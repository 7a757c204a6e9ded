/*
 * Shows one shop's details on a page whose top image gallery grows and shrinks as the user
 * scrolls. onCreate builds the views and listeners, sizes the scroll area once layout is done, and
 * then asks CommercialDetailProcessor for the branch id from the intent. The processor reports
 * back through mHandler. On success the bean is stored in mCommercialDetailBean,
 * requestCommercialDetailSuccess fills the page, and every click listener then reads that shared
 * bean. Scroll offset and gallery height drive each other: scrolling resizes the gallery, and the
 * snap animation scrolls the view.
 */
package com.mivaro.mobile.life.ui.commercial.commercialdetails;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.logical.commercial.CommercialDetailProcessor;
import com.mivaro.mobile.life.models.commercial.CommercialDetailBean;
import com.mivaro.mobile.life.models.commercial.CommercialImageListBean;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CouponDetailActivity;
import com.mivaro.mobile.life.ui.commercial.commercialmapdetails.SuningLifeMapActivity;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.life.widgets.GalleryFlow;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.widget.AdvancedScrollView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 商铺详情
 */

public class CommercialDetailActivity extends SuningLifeSlidingActivity {

    /**
     * Same key string as IMAGE_GROUP_LIST1, so the two constants can be used interchangeably for
     * the image group extra.
     */
    public static final String IMAGE_GROUP_LIST = "imageGroupList";
    public static final String SERVICE_CATE_LIST = "serviceCateList";

    /**
     * Intent extra key for the branch id. This page reads it in onCreate and passes it on to the
     * comment, service and picture pages.
     */
    public static final String PARAM_BRANCH_ID = "branchId";
    /**
     * Holds the same value as IMAGE_GROUP_LIST. The add-comment and comment-list intents use this
     * name.
     */
    public static final String IMAGE_GROUP_LIST1 = "imageGroupList";
    /**
     * Intent extra key for the comment dimension beans sent to the comment pages.
     */
    public static final String COMT_DIMENSIONS = "comtDimensions";

    private boolean mIsFromCoupon = false;// 默认为false,代表是从列表页进入商铺详情,否则就是从优惠券页进入的。

    private AdvancedScrollView mAdvancedScroll;
    /**
     * Gallery height measured after the first layout. A released drag that does not reach the
     * full-screen threshold animates back to this height.
     */
    private int mOrgGallaryHeight;
    private GalleryFlow mGalleryFlow; // 含有轮播的imageview
    private TextView mTvFeature; // 服务信息中的特色
    private ImageView mIvServicePic;
    private TextView mTvServiceInfoName; // 服务信息中的名称
    private RatingBar mRbServiceInfo;
    private TextView mTvOpenDttm; // 服务信息中的营业时间
    private TextView mTvTotalCommentNum;
    private TextView mTvCommentUser;
    private TextView mTvCommentDate;
    private TextView mTvCommentPersonalCount;
    private RatingBar mRbComment;
    private TextView mTvCommentContent;
    private TextView mTvDimn01;
    private TextView mTvDimn0102; // 分数
    private TextView mTvDimn02;
    private TextView mTvDimn0202; // 分数
    private TextView mTvDimn03;
    private TextView mTvDimn0302; // 分数
    private TextView mTvDimn04;
    private TextView mTvDimn0402; // 分数
    private RatingBar mRbTotalStarNum;
    private RatingBar mRbTotalStarNum02;
    private Button mBtnAddComment01;
    private Button mBtnAddComment02;
    private Button mBtnDistrictName;  // 城区名称
    private Button mBtnBizdistrictName;  // 商区名称
    private Button mBtnFirCategoryName; // 一级品类
    private Button mBtnSecCategoryName; // 二级品类
    private RelativeLayout mRlDiscount01;
    private RelativeLayout mRlDiscount02;
    private TextView mTvDiscountName01;
    private TextView mTvDiscountName02;
    private TextView mTvDiscountDes01;
    private TextView mTvDiscountDes02;
    private RelativeLayout mRlCommentInfoList;
    private RelativeLayout mRlServiceInfo;
    private RelativeLayout mRlOtherInfo;
    private TextView mTvAdress;
    private TextView mTvphoneNumber;
    private RelativeLayout mRlGoToMap;
    private RelativeLayout mRlCallPhone;

    private TextView mTvCommercialDetailName;
    private TextView mTvAverageCost;
    private TextView mTvAverageCost02;
    /**
     * Loads gallery pictures and the service thumbnail into their ImageViews, with a loading
     * placeholder set in initComponent.
     */
    private ImageAsyncWorker mImageAsyncWorker;
    /**
     * Null until the success message arrives. Every click listener reads it, so none of them may
     * run before the data has loaded.
     */
    private CommercialDetailBean mCommercialDetailBean;
    private CommercialDetailProcessor mCommercialDetailProcessor;

    private int mScrollHeight; // ScrollView的高度
    /**
     * Viewport height minus the measured gallery height. At this scroll offset the gallery shows
     * at its original size. Smaller offsets enlarge it.
     */
    private int mOrgGap;

    private int mGetInfoViewHeight; // llDaemPointer高度的两倍

    /**
     * Top-level child of the scroll view. It is stretched to exactly one viewport height so the
     * gallery can grow to fill the screen.
     */
    private View mRlGalleryFlow;
    private View llFlowView;
    private LinearLayout llDaemPointer;
    private View rlPersonalInfo;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity, which for activities is the main thread. UI updates in handleMessage therefore run
     * on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog opened in onCreate is dismissed first, whatever the outcome.
            hideProgressDialog();
            switch (msg.what) {
                case SuningLifeHandleMessage.MSG_COMMERCIAL_DETAIL_SUCCESS:
                    // The processor must put a CommercialDetailBean in msg.obj for this message.
                    // All later UI filling reads the bean from the field.
                    mCommercialDetailBean = (CommercialDetailBean) msg.obj;
                    requestCommercialDetailSuccess();
                    break;
                case SuningLifeHandleMessage.MSG_COMMERCIAL_DETAIL_FAIL:

                // FAIL falls through to ERROR. Both close the page and show msg.obj, which must be
                // a String, as a long toast.
                case SuningLifeHandleMessage.MSG_COMMERCIAL_DETAIL_ERROR:
                    onBackPressed();
                    displayToastLong((String) msg.obj);
                    break;
            }
        }
    };

    public CommercialDetailActivity() {
        // Field initializers run before the constructor body, so anim and animListener already
        // exist here even though they are declared further down. The listener is attached once for
        // the life of the activity.
        anim.addUpdateListener(animListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaves the field null after leaving the page. Any later use of mHandler by this activity
        // would see null.
        mHandler = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be inflated before initComponent, because every findViewById below depends
        // on it.
        setContentView(R.layout.activity_commercial_detail);
        setSubPageTitle("商铺详情");
        backToLastPage(this);
        displayProgressDialog("加载商铺详情...");
        // Order matters: views are looked up before listeners are attached and before initScroll
        // posts its measuring task. The processor is created just before the request is sent with
        // the branch id from the intent.
        initComponent();
        setClickAction();
        initScroll();
        initProcessor();
        mCommercialDetailProcessor.sendRequest(getIntent().getStringExtra(PARAM_BRANCH_ID));
    }

    /**
     * 初始化view组件
     */
    private void initComponent() {
        // True only when the fromActivity extra equals that exact string. The extra is expected to
        // be present, because equals is called on it directly.
        mIsFromCoupon = getIntent().getStringExtra("fromActivity").equals(
                "CouponDetailActivity");
        mBtnAddComment01 = (Button) findViewById(R.id.btnAddComment);
        mBtnAddComment02 = (Button) findViewById(R.id.btnAddComment02);
        mRlGalleryFlow = findViewById(R.id.rlGalleryFlow);
        mGalleryFlow = (GalleryFlow) findViewById(R.id.gallery);
        llFlowView = findViewById(R.id.llFlow);

        rlPersonalInfo = findViewById(R.id.rlPersonalInfo);
        llDaemPointer = (LinearLayout) findViewById(R.id.llGetHeight);

        mAdvancedScroll = (AdvancedScrollView) findViewById(R.id.srl);

        mTvCommercialDetailName = (TextView) findViewById(R.id.tvCommercialDetailName);

        mTvDimn01 = (TextView) findViewById(R.id.tvDimn01);
        mTvDimn02 = (TextView) findViewById(R.id.tvDimn02);
        mTvDimn03 = (TextView) findViewById(R.id.tvDimn03);
        mTvDimn04 = (TextView) findViewById(R.id.tvDimn04);
        mTvDimn0102 = (TextView) findViewById(R.id.tvDimn0102);
        mTvDimn0202 = (TextView) findViewById(R.id.tvDimn0202);
        mTvDimn0302 = (TextView) findViewById(R.id.tvDimn0302);
        mTvDimn0402 = (TextView) findViewById(R.id.tvDimn0402);
        mTvAverageCost = (TextView) findViewById(R.id.tvAverageCost);
        mTvAverageCost02 = (TextView) findViewById(R.id.tvAverageCost02);
        mRbTotalStarNum = (RatingBar) findViewById(R.id.rbTotalStarNum);
        mRbTotalStarNum02 = (RatingBar) findViewById(R.id.rbTotalStarNum02);
        mTvAdress = (TextView) findViewById(R.id.tvAdress);
        mTvphoneNumber = (TextView) findViewById(R.id.tvphoneNumber);

        mTvDiscountName01 = (TextView) findViewById(R.id.tvDiscountName01);
        mTvDiscountDes01 = (TextView) findViewById(R.id.tvDiscountDes01);
        mTvDiscountName02 = (TextView) findViewById(R.id.tvDiscountName02);
        mTvDiscountDes02 = (TextView) findViewById(R.id.tvDiscountDes02);

        mTvTotalCommentNum = (TextView) findViewById(R.id.tvTotalCommentNum);
        mTvCommentUser = (TextView) findViewById(R.id.tvCommentUser);
        mTvCommentDate = (TextView) findViewById(R.id.tvCommentDate);
        mTvCommentPersonalCount = (TextView) findViewById(R.id.tvCommentPersonalCount);
        mRbComment = (RatingBar) findViewById(R.id.rbComment);
        mTvCommentContent = (TextView) findViewById(R.id.tvCommentContent);

        mIvServicePic = (ImageView) findViewById(R.id.ivServicePic);
        mTvServiceInfoName = (TextView) findViewById(R.id.tvServiceInfoName);
        mRbServiceInfo = (RatingBar) findViewById(R.id.rbServiceInfo);
        mTvOpenDttm = (TextView) findViewById(R.id.tvOpenDttm);
        mTvFeature = (TextView) findViewById(R.id.tvFeature);

        mBtnDistrictName = (Button) findViewById(R.id.btnDistrictName);
        mBtnBizdistrictName = (Button) findViewById(R.id.btnBizdistrictName);
        mBtnFirCategoryName = (Button) findViewById(R.id.btnFirCategoryName);
        mBtnSecCategoryName = (Button) findViewById(R.id.btnSecCategoryName);

        mRlDiscount01 = (RelativeLayout) findViewById(R.id.rlDiscount01);
        mRlDiscount02 = (RelativeLayout) findViewById(R.id.rlDiscount02);
        mRlCommentInfoList = (RelativeLayout) findViewById(R.id.rlCommercialComment);
        mRlServiceInfo = (RelativeLayout) findViewById(R.id.rlServiceInfo);
        mRlOtherInfo = (RelativeLayout) findViewById(R.id.rlOtherInfo);
        mRlGoToMap = (RelativeLayout) findViewById(R.id.rlGoToMap);
        mRlCallPhone = (RelativeLayout) findViewById(R.id.rlCallPhone);

        mImageAsyncWorker = new ImageAsyncWorker(this);
        // The placeholder image is shown while a URL is being fetched.
        mImageAsyncWorker.setLoadingImage(R.drawable.product_loading_big);

        // 点击按钮是否可用设为false,等获取到数据后再设为true
        mBtnAddComment01.setClickable(false);
        mBtnAddComment02.setClickable(false);
        mGalleryFlow.setClickable(false);
        mRlGoToMap.setClickable(false);
        mRlCallPhone.setClickable(false);
        mRlDiscount01.setClickable(false);
        mRlDiscount02.setClickable(false);
        mRlCommentInfoList.setClickable(false);
        mRlServiceInfo.setClickable(false);
        mRlOtherInfo.setClickable(false);
        mBtnDistrictName.setClickable(false);
        mBtnBizdistrictName.setClickable(false);
        mBtnFirCategoryName.setClickable(false);
        mBtnSecCategoryName.setClickable(false);

    }

    /**
     * 初始化processor
     */
    private void initProcessor() {
        mCommercialDetailProcessor = new CommercialDetailProcessor(mHandler);
    }

    /**
     * 初始化按钮的点击事件
     */
    private void setClickAction() {
        mBtnAddComment01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // Sends the branch id, image groups and comment dimensions with the intent. The
                // intent is handed to FunctionUtils.checkForLogin instead of being started here.
                intent.putExtra(PARAM_BRANCH_ID, mCommercialDetailBean.branchId);
                intent.putParcelableArrayListExtra(IMAGE_GROUP_LIST1,
                        mCommercialDetailBean.mImageGroupList);
                intent.putParcelableArrayListExtra(COMT_DIMENSIONS,
                        mCommercialDetailBean.mCommercialComtDimensionsBeans);
                intent.setClass(CommercialDetailActivity.this,
                        AddCommercialCommentActivity.class);
                FunctionUtils.checkForLogin(CommercialDetailActivity.this,
                        intent, AddCommercialCommentActivity.class);
            }
        });
        mBtnAddComment02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Same payload and route as the first add-comment button, so both buttons lead to
                // one flow.
                intent.putExtra(PARAM_BRANCH_ID, mCommercialDetailBean.branchId);
                intent.putParcelableArrayListExtra(IMAGE_GROUP_LIST1,
                        mCommercialDetailBean.mImageGroupList);
                intent.putParcelableArrayListExtra(COMT_DIMENSIONS,
                        mCommercialDetailBean.mCommercialComtDimensionsBeans);
                intent.setClass(CommercialDetailActivity.this,
                        AddCommercialCommentActivity.class);
                FunctionUtils.checkForLogin(CommercialDetailActivity.this,
                        intent, AddCommercialCommentActivity.class);
            }
        });
        mGalleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                // The clicked position is ignored. The picture group page always gets the whole
                // image group list plus the branch id, under the literal key that matches
                // PARAM_BRANCH_ID.
                intent.putParcelableArrayListExtra(IMAGE_GROUP_LIST, mCommercialDetailBean.mImageGroupList);
                intent.putExtra("branchId", mCommercialDetailBean.branchId);
                intent.setClass(CommercialDetailActivity.this,
                        CommercialPicGroupActivity.class);
                startActivity(intent);

            }

        });
        mRlGoToMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Coordinates come straight from the bean and are passed to the map page under
                // these two keys.
                intent.putExtra("locationLatitude", mCommercialDetailBean.latitude);
                intent.putExtra("locationLongitude", mCommercialDetailBean.longitude);
                intent.setClass(CommercialDetailActivity.this, SuningLifeMapActivity.class);
                startActivity(intent);
            }

        });
        mRlCallPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 使用页面上显示的电话号码
                final String phoneNumber = mTvphoneNumber.getText().toString();
                displayAlertMessage("商铺电话：" + phoneNumber, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials at once without showing the dialer, which Android
                        // allows only with the call-phone permission. The confirm dialog is the
                        // user's chance to back out.
                        Intent intent = new Intent("android.intent.action.CALL",
                                Uri.parse("tel:" + phoneNumber));
                        startActivity(intent);
                    }
                }, new View.OnClickListener(){

                    // The cancel button's listener does nothing, so cancelling just closes the
                    // dialog.
                    @Override
                    public void onClick(View v) {
                        
                    }}, "拨打", "取消");
            }

        });
        mRlDiscount01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When opened from a coupon page, a tap on a discount row returns there. Otherwise
                // the first voucher's detail page opens with flag "0".
                if (mIsFromCoupon) {
                    onBackPressed();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("couponId", mCommercialDetailBean.mVoucherList
                            .get(0).voucherId);
                    intent.putExtra("flag", "0");
                    intent.setClass(CommercialDetailActivity.this,
                            CouponDetailActivity.class);
                    startActivity(intent);
                }

            }

        });

        // Same as the first row, but for the voucher at index 1. This row is hidden unless the
        // list holds at least two vouchers.
        mRlDiscount02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsFromCoupon) {
                    onBackPressed();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("couponId", mCommercialDetailBean.mVoucherList
                            .get(1).voucherId);
                    intent.putExtra("flag", "0");
                    intent.setClass(CommercialDetailActivity.this,
                            CouponDetailActivity.class);
                    startActivity(intent);
                }

            }

        });
        mRlCommentInfoList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(IMAGE_GROUP_LIST1,
                        mCommercialDetailBean.mImageGroupList);
                intent.putParcelableArrayListExtra(COMT_DIMENSIONS,
                        mCommercialDetailBean.mCommercialComtDimensionsBeans);
                intent.putExtra(PARAM_BRANCH_ID, mCommercialDetailBean.branchId);
                intent.setClass(CommercialDetailActivity.this,
                        CommercialCommentActivity.class);
                startActivity(intent);
            }

        });

        mRlServiceInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(PARAM_BRANCH_ID, mCommercialDetailBean.branchId);
                intent.putParcelableArrayListExtra(SERVICE_CATE_LIST,
                        mCommercialDetailBean.mServiceCataList);
                intent.putParcelableArrayListExtra(IMAGE_GROUP_LIST,
                        mCommercialDetailBean.mImageGroupList);
                intent.setClass(CommercialDetailActivity.this,
                        CommercialServiceInfoActivity.class);
                startActivity(intent);
            }

        });

        mRlOtherInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("openDttm", mCommercialDetailBean.openDttm);
                intent.putExtra("busInfo", mCommercialDetailBean.busInfo);
                intent.putExtra("stopFlag", mCommercialDetailBean.stopFlag);
                intent.setClass(CommercialDetailActivity.this,
                        CommercialOtherDetailActivity.class);
                startActivity(intent);
            }

        });

        mBtnDistrictName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From a coupon page this button does nothing. From the list it returns the
                // district id as a result under RESULT_CODE_COMMERCIAL_DETAIL_TO_LIST, so the list
                // can filter by it, and then closes.
                if (!mIsFromCoupon) {
                    Intent intent = new Intent();
                    intent.putExtra("regionId",
                            mCommercialDetailBean.districtId);
                    setResult(SuningLifeHandleMessage.RESULT_CODE_COMMERCIAL_DETAIL_TO_LIST,
                            intent);
                    onBackPressed();
                }
            }

        });

        mBtnBizdistrictName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mIsFromCoupon) {
                    Intent intent = new Intent();
                    // The business-district id is returned under the same regionId key as the
                    // district button, so the list gets one key for either kind of area.
                    intent.putExtra("regionId", mCommercialDetailBean.brahBizdistrictIda);
                    setResult(SuningLifeHandleMessage.RESULT_CODE_COMMERCIAL_DETAIL_TO_LIST, intent);
                    onBackPressed();
                }
            }

        });

        mBtnFirCategoryName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mIsFromCoupon) {
                    Intent intent = new Intent();
                    // Keeps the first four characters of the category code and pads with eight
                    // zeros. For example "010203040506" gives "010200000000". A code shorter than
                    // four characters makes subSequence throw.
                    intent.putExtra(
                            "categoryId",
                            mCommercialDetailBean.branchCategoryCode.subSequence(0,
                                    4) + "00000000");
                    setResult(SuningLifeHandleMessage.RESULT_CODE_COMMERCIAL_DETAIL_TO_LIST,
                            intent);
                    onBackPressed();
                }
            }

        });

        mBtnSecCategoryName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mIsFromCoupon) {
                    Intent intent = new Intent();
                    // Keeps eight characters and pads with four zeros. For example "010203040506"
                    // gives "010203040000". The code must be at least eight characters long.
                    intent.putExtra(
                            "categoryId",
                            mCommercialDetailBean.branchCategoryCode.subSequence(0,
                                    8) + "0000");
                    setResult(SuningLifeHandleMessage.RESULT_CODE_COMMERCIAL_DETAIL_TO_LIST,
                            intent);
                    onBackPressed();
                }
            }

        });

    }

    /**
     * Sets the scroll view's overscroll mode and installs one actor as both its scroll and touch
     * listener. It then defers all size measurement until after layout.
     */
    private void initScroll() {
        overScrollHack(mAdvancedScroll);

        ScrollViewActor actor = new ScrollViewActor();
        mAdvancedScroll.setOnScrollChangedListener(actor);
        mAdvancedScroll.setOnTouchListener(actor);

        // 一定要写到post中,否则获取不到view的宽高分别是0
        mAdvancedScroll.post(new Runnable() {

            @Override
            public void run() {
                // Example: a 1200-pixel viewport and a 400-pixel gallery give mOrgGap 800.
                mScrollHeight = mAdvancedScroll.getHeight();
                mOrgGallaryHeight = mGalleryFlow.getHeight();
                mOrgGap = mScrollHeight - mGalleryFlow.getHeight();

                // With a 60-pixel llDaemPointer this is 120, so the header swap in onScrollChanged
                // happens at scroll offset 1080 in the example above.
                mGetInfoViewHeight = llDaemPointer.getHeight() * 2;
                // 设置scrollview里面的第一级view、即id为rlGalleryFlow的view的高度为全屏幕
                ViewGroup.LayoutParams p = mRlGalleryFlow.getLayoutParams();
                // Making the first child exactly one viewport tall leaves room for the gallery to
                // grow up to the full screen height.
                p.height = mScrollHeight;
                mRlGalleryFlow.setLayoutParams(p);
                // 设置默认情况下滚动到flow和content的分界线的位置
                mAdvancedScroll.scrollBy(0, mOrgGap);
            }

        });
    }

    // 获取overscroll这个field,并设置属性值,这里使用反射的方式实现。
    private void overScrollHack(ScrollView view) {

        // OVER_SCROLL_NEVER is a static field, so the object passed to get is ignored. The setter
        // is looked up and called by reflection on mAdvancedScroll. Any reflection failure is only
        // logged, and the view keeps its default overscroll mode.
        try {
            // 获取overscroll这个field,并设置属性值
            Class<ScrollView> scrollView = ScrollView.class;
            Integer overScrollNever = (Integer) scrollView.getField(
                    "OVER_SCROLL_NEVER").get(scrollView);
            Method method = mAdvancedScroll.getClass().getMethod(
                    "setOverScrollMode", int.class);
            method.invoke(mAdvancedScroll, overScrollNever);
        } catch (Exception e) {// 捕获反射异常
            LogX.je(this, e);
        }

    }

    /**
     * One object handles both callbacks. Scroll changes resize the gallery and swap headers, and a
     * finger lift decides where the gallery should snap.
     */
    private class ScrollViewActor implements View.OnTouchListener,
            AdvancedScrollView.OnScrollChangedListener {

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // gallery向上拉
            if (t <= mOrgGap) {
                // 根据scrollY 的值来动态的改变gallery的heigth
                int toHeight = mScrollHeight - t;
                // t can be negative during overscroll, which would make the gallery taller than
                // the viewport. The clamp caps it at one viewport height. For example t = 200 with
                // H = 1200 gives height 1000.
                if (toHeight > mScrollHeight) {
                    toHeight = mScrollHeight;
                }
                updateHeight(mGalleryFlow, toHeight);
            }

            // Above the threshold, llDaemPointer and the personal info row show and llFlowView
            // hides. Each check also tests the current visibility, so each swap happens once per
            // crossing rather than on every scroll event.
            if (t < mScrollHeight - mGetInfoViewHeight) {
                if (llDaemPointer.getVisibility() != View.VISIBLE
                        && llFlowView.getVisibility() == View.VISIBLE) {
                    llDaemPointer.setVisibility(View.VISIBLE);
                    rlPersonalInfo.setVisibility(View.VISIBLE);
                    llFlowView.setVisibility(View.INVISIBLE);
                }
            }

            // The reverse swap. At exactly the threshold neither branch runs, so the current state
            // stays.
            if (t > mScrollHeight - mGetInfoViewHeight) {
                if (llDaemPointer.getVisibility() == View.VISIBLE
                        && llFlowView.getVisibility() != View.VISIBLE) {
                    llDaemPointer.setVisibility(View.INVISIBLE);
                    rlPersonalInfo.setVisibility(View.INVISIBLE);
                    llFlowView.setVisibility(View.VISIBLE);

                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only a finger lift while the gallery is enlarged (scrollY below mOrgGap) is handled.
            // Everything else returns false and reaches the ScrollView as normal.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP: // 该事件的意图是为了判断滚动是否停止
                    if (mAdvancedScroll.getScrollY() < mOrgGap) {
                        // 滚动停止后没有在区间[0,mGallaryHeight）之间时，执行滚动到区间的动画
                        if (toFullScreen()) {// gallery高度超过 2/3 时，自动滚动到全屏gallary
                            // The full-screen target leaves room for rlPersonalInfo. With H = 1200
                            // and a 100-pixel row, the gallery animates to 1100, which the
                            // animator reaches by scrolling to 100.
                            animUpdateHeight(mGalleryFlow, mScrollHeight - findViewById(R.id.rlPersonalInfo).getHeight());
                        } else {// 没超过则回复原大小的gallary
                            animUpdateHeight(mGalleryFlow, mOrgGallaryHeight);
                        }
                        // 消费事件，不让scrollview中的action_up默认调用fling事件
                        return true;
                    }
            }
            return false;
        }

    }

    // 判断gallery高度是否超过 2/3 的ScrollView高度
    private boolean toFullScreen() {
        // Uses integer arithmetic. With H = 1200 the threshold is 800, so a gallery of 800 or more
        // counts as full screen.
        return mGalleryFlow.getHeight() >= 2 * mScrollHeight / 3;
    }

    // 更新view的高度
    private void updateHeight(View v, int h) {
        // Sets the layout height directly, which causes a relayout. onScrollChanged calls it on
        // each scroll step while t is at most mOrgGap.
        ViewGroup.LayoutParams p = v.getLayoutParams();
        p.height = h;
        v.setLayoutParams(p);
    }

    // 设置一个动画效果的更新高度
    private void animUpdateHeight(View v, int h) {
        // Animates from the view's current height to h on the single shared animator, so a new
        // call replaces any values in progress. The view is only used to read the start height.
        anim.setIntValues(v.getHeight(), h);
        anim.start();
    }

    /**
     * Starts with dummy values 0 to 0. animUpdateHeight sets the real range before each start.
     */
    private ValueAnimator anim = ValueAnimator.ofObject(new IntEvaluator(), 0,
            0);

    // 添加animation更新的回调，模拟fling的效果
    private ValueAnimator.AnimatorUpdateListener animListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Animates the scroll offset instead of the height: scrolling to H minus the value
            // causes onScrollChanged to set the gallery height back to that value. For example a
            // value of 900 with H = 1200 scrolls to 300.
            mAdvancedScroll.scrollTo(
                    0,
                    mScrollHeight
                            - ((Integer) animation.getAnimatedValue())
                                    .intValue());
        }
    };

    /**
     * The first slot is always the cover picture. An empty cover URL still adds an empty entry, so
     * the cover position is kept. Then each non-empty imageList URL is appended. For example an
     * empty cover and images [a, "", b] give three entries: "", a, b.
     */
    private void initGallery(String imgs, List<CommercialImageListBean> imageList) {
        List<String> urlList = new ArrayList<String>();
        if (TextUtils.isEmpty(imgs)) {
            urlList.add("");
        } else {
            urlList.add(FunctionUtils.getImageUrl_600_400(imgs));
        }
        for (int i = 0; i < imageList.size(); i++) {
            if (!TextUtils.isEmpty(imageList.get(i).imgUrl)) {
                urlList.add(FunctionUtils.getImageUrl_600_400(imageList.get(i).imgUrl));
            }
        }

        GalleryImgAdapter adapter = new GalleryImgAdapter(CommercialDetailActivity.this, urlList);
        mGalleryFlow.setAdapter(adapter);
    }

    /**
     * Supplies one full-width ImageView page per URL to the gallery. It keeps the list it is given
     * and does not change it.
     */
    class GalleryImgAdapter extends BaseAdapter {
        private List<String> mImgUrlList;
        private LayoutInflater mInflater;

        public GalleryImgAdapter(Context context, List<String> imgUrlList) {
            this.mImgUrlList = imgUrlList;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mImgUrlList.size();
        }

        @Override
        public Object getItem(int position) {
            return mImgUrlList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The ViewHolder stored as the view's tag avoids a new findViewById call when the
            // gallery reuses a view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.widget_commercial_iv,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each page is as wide as the screen and wraps its content height. The width is
            // applied on every bind, including reused views.
            Gallery.LayoutParams lp = new Gallery.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(lp);
            // Loading is asynchronous. The placeholder set on the worker shows until the picture
            // arrives.
            mImageAsyncWorker.loadImage(mImgUrlList.get(position),
                    viewHolder.iv);
            return convertView;
        }
    }

    static class ViewHolder {
        ImageView iv;
    }

    /**
     * 加载详情数据成功后的调用
     */
    private void requestCommercialDetailSuccess() {
        // 点击按钮是否可用设为true
        mBtnAddComment01.setClickable(true);
        mBtnAddComment02.setClickable(true);
        mGalleryFlow.setClickable(true);
        mRlGoToMap.setClickable(true);
        mRlCallPhone.setClickable(true);
        mRlDiscount01.setClickable(true);
        mRlDiscount02.setClickable(true);
        mRlCommentInfoList.setClickable(true);
        mRlServiceInfo.setClickable(true);
        mRlOtherInfo.setClickable(true);
        mBtnDistrictName.setClickable(true);
        mBtnBizdistrictName.setClickable(true);
        mBtnFirCategoryName.setClickable(true);
        mBtnSecCategoryName.setClickable(true);

        // 商铺名称
        mTvCommercialDetailName.setText(mCommercialDetailBean.branchName);
        // Both cost labels, and each rating pair below, show the same value in two places on the
        // page.
        mTvAverageCost.setText("￥" + mCommercialDetailBean.averageCost);
        mTvAverageCost02.setText("￥" + mCommercialDetailBean.averageCost);

        // totalStarNum must parse as a number. Progress is twice the score, so "3.5" becomes 7.
        mRbTotalStarNum.setProgress((int) (Double
                .parseDouble(mCommercialDetailBean.totalStarNum) * 2));
        mRbTotalStarNum02.setProgress((int) (Double
                .parseDouble(mCommercialDetailBean.totalStarNum) * 2));

        // With no address, the shared address-and-phone block and the map row are hidden. The
        // phone check below can hide the same block again.
        if (TextUtils.isEmpty(mCommercialDetailBean.address)) {
            findViewById(R.id.viewAddressAndPhone).setVisibility(View.GONE);
            findViewById(R.id.rlGoToMap).setVisibility(View.GONE);
        } else {
            mTvAdress.setText(mCommercialDetailBean.address);
        }
        // The page hides the phone row only when all three numbers are empty. Otherwise it shows
        // the first non-empty one in a, b, c order, and the call button dials that number.
        if (TextUtils.isEmpty(mCommercialDetailBean.phoneNumbera) && TextUtils.isEmpty(mCommercialDetailBean.phoneNumberb) && TextUtils.isEmpty(mCommercialDetailBean.phoneNumberc)) {
            findViewById(R.id.viewAddressAndPhone).setVisibility(View.GONE);
            findViewById(R.id.rlCallPhone).setVisibility(View.GONE);
        } else {
            if(!TextUtils.isEmpty(mCommercialDetailBean.phoneNumbera)) {
                mTvphoneNumber.setText(mCommercialDetailBean.phoneNumbera);
            } else if(!TextUtils.isEmpty(mCommercialDetailBean.phoneNumberb)){
                mTvphoneNumber.setText(mCommercialDetailBean.phoneNumberb);
            } else {
                mTvphoneNumber.setText(mCommercialDetailBean.phoneNumberc);
            }
        }

        // Expects at least four dimension scores. Each score goes into both its label view and its
        // score view.
        mTvDimn01.setText(mCommercialDetailBean.mDimnStarNum.get(0));
        mTvDimn0102.setText(mCommercialDetailBean.mDimnStarNum.get(0));
        mTvDimn02.setText(mCommercialDetailBean.mDimnStarNum.get(1));
        mTvDimn0202.setText(mCommercialDetailBean.mDimnStarNum.get(1));
        mTvDimn03.setText(mCommercialDetailBean.mDimnStarNum.get(2));
        mTvDimn0302.setText(mCommercialDetailBean.mDimnStarNum.get(2));
        mTvDimn04.setText(mCommercialDetailBean.mDimnStarNum.get(3));
        mTvDimn0402.setText(mCommercialDetailBean.mDimnStarNum.get(3));

        // Zero vouchers hide the whole discount section. One hides the divider and the second row.
        // Two or more fill both rows, and any further vouchers are not shown.
        if (mCommercialDetailBean.mVoucherList.size() == 0) {
            findViewById(R.id.tvDiscountTitle).setVisibility(View.GONE);
            findViewById(R.id.llDiscount).setVisibility(View.GONE);
        } else if (mCommercialDetailBean.mVoucherList.size() == 1) {
            findViewById(R.id.viDiscount).setVisibility(View.GONE);
            findViewById(R.id.rlDiscount02).setVisibility(View.GONE);
            mTvDiscountName01
                    .setText(mCommercialDetailBean.mVoucherList.get(0).voucherName);
            mTvDiscountDes01
                    .setText(mCommercialDetailBean.mVoucherList.get(0).voucherDesc);
        } else {
            mTvDiscountName01
                    .setText(mCommercialDetailBean.mVoucherList.get(0).voucherName);
            mTvDiscountDes01
                    .setText(mCommercialDetailBean.mVoucherList.get(0).voucherDesc);
            mTvDiscountName02
                    .setText(mCommercialDetailBean.mVoucherList.get(1).voucherName);
            mTvDiscountDes02
                    .setText(mCommercialDetailBean.mVoucherList.get(1).voucherDesc);
        }

        // An empty star value on the last comment counts as no comment, so the comment block is
        // hidden. Otherwise the star value must parse as a number and is doubled for the rating
        // bar, as above.
        if (TextUtils.isEmpty(mCommercialDetailBean.lastComment.totalStarNum)) {
            findViewById(R.id.llComment).setVisibility(View.GONE);
            findViewById(R.id.rlCommercialComment).setVisibility(View.GONE);
        } else {
            mTvTotalCommentNum.setText("（共" + mCommercialDetailBean.commentNum
                    + "条）");
            mTvCommentUser.setText(mCommercialDetailBean.lastComment.userNickName);
            mTvCommentPersonalCount
                    .setText("人均￥" + mCommercialDetailBean.lastComment.averageCost);
            mTvCommentContent
                    .setText(mCommercialDetailBean.lastComment.comtContent);
            mTvCommentDate
                    .setText(mCommercialDetailBean.lastComment.commentDttm);
            mRbComment.setProgress((int) (Double.parseDouble(mCommercialDetailBean.lastComment.totalStarNum) * 2));
        }

        // An empty service id hides the service section. Otherwise a 120x80 thumbnail URL is
        // loaded for the first service.
        if (TextUtils.isEmpty(mCommercialDetailBean.firstServiceInfo.serviceInfoId)) {
            findViewById(R.id.tvServiceInfo).setVisibility(View.GONE);
            findViewById(R.id.rlServiceInfo).setVisibility(View.GONE);
        } else {
            mImageAsyncWorker.loadImage(FunctionUtils.getImageUrl_120_80(
                    mCommercialDetailBean.firstServiceInfo.serviceInfoUrl),
                    mIvServicePic);
            mTvServiceInfoName
                    .setText(mCommercialDetailBean.firstServiceInfo.serviceInfoName);
            // The opening time is set only when present. Otherwise the text view keeps whatever
            // the layout gave it.
            if (!TextUtils
                    .isEmpty(mCommercialDetailBean.firstServiceInfo.openDttm)) {
                mTvOpenDttm.setText("服务时间："
                        + mCommercialDetailBean.firstServiceInfo.openDttm);
            }

            mTvFeature.setText("特色" + mCommercialDetailBean.firstServiceInfo.feature);
        }

        // Each tag button hides itself when its name is empty. A hidden button's result listener
        // then cannot be reached.
        if (TextUtils.isEmpty(mCommercialDetailBean.districtName)) {
            mBtnDistrictName.setVisibility(View.GONE);
        } else {
            mBtnDistrictName.setText(mCommercialDetailBean.districtName);
        }
        if (TextUtils.isEmpty(mCommercialDetailBean.brahBizdistrictaName)) {
            mBtnBizdistrictName.setVisibility(View.GONE);
        } else {
            mBtnBizdistrictName
                    .setText(mCommercialDetailBean.brahBizdistrictaName);
        }
        if (TextUtils.isEmpty(mCommercialDetailBean.firCategoryName)) {
            mBtnFirCategoryName.setVisibility(View.GONE);
        } else {
            mBtnFirCategoryName.setText(mCommercialDetailBean.firCategoryName);
        }
        if (TextUtils.isEmpty(mCommercialDetailBean.secCategoryName)) {
            mBtnSecCategoryName.setVisibility(View.GONE);
        } else {
            mBtnSecCategoryName.setText(mCommercialDetailBean.secCategoryName);
        }
        // The gallery is built last, from the cover URL and the image list, once all text fields
        // are filled.
        initGallery(mCommercialDetailBean.coverImgUrl, mCommercialDetailBean.mImageList);
    }
}

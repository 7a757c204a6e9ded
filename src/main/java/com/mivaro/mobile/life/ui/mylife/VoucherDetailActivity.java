/*
 * Shows the detail of one group-buy voucher fetched from the server. onCreate inflates the layout.
 * initComponent then binds the views, reads the userId, couponId and sourceType extras, hands them
 * to a GroupbuyVoucherDetailProcessor built around mHandler, and shows a progress dialog. The
 * processor's reply arrives as a message on mHandler, which hides the dialog. On success it stores
 * the bean and calls freshData to fill the prices, dates, status, two HTML WebViews and the refund
 * badges. onDestroy sets mDestroyed so that a reply arriving late touches no views.
 */
package com.mivaro.mobile.life.ui.mylife;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.logical.mylife.GroupbuyVoucherDetailProcessor;
import com.mivaro.mobile.life.models.mylife.GroupbuyCouponDetailBean;

/**
 * 我的团购券-券详情
 *
 */
public class VoucherDetailActivity extends SuningLifeSlidingActivity implements View.OnClickListener {

    private static final int MSG_SYSTEM_DATE = 0x100000;
    // screen_width
    private int mScreenWidth;

    private int mScreenHeight;
    private Button btnBack;

    // TextView
    private TextView tvVoucherDetialName;
    private TextView tvVoucherDetailNumber;
    private TextView tvGroupPrice;
    private TextView tvOriginalPrice;
    private TextView tvVoucherDetailState;
    private TextView tvExpireDate;
    private TextView tvEffectiveDate;
    private TextView tvUseDate;
    /**
     * Looked up only inside freshData, not in initComponent, so it stays null until a successful
     * reply has been shown.
     */
    private TextView paintTags1;
    private TextView tvExpireRefundTypeText;
    private TextView tvRefundTypeText;
    // WebView
    private WebView tvGroupbuyContent;
    private WebView tvSpecialTips;
    private ImageView ivVoucherDetialPicture;
    private ImageView ivRefundTypeIcn;
    private ImageView ivExpireRefundTypeIcn;

    /**
     * Replaced by a new worker on every freshData call; it is used only to load the voucher
     * picture.
     */
    private ImageAsyncWorker mImageAsyncWorker;
    private GroupbuyVoucherDetailProcessor mGroupbuyCouponDetailProcessor;
    /**
     * Set only by mHandler on a success message; freshData dereferences it without a null check,
     * so freshData must run only after that assignment.
     */
    private GroupbuyCouponDetailBean mGroupbuyCouponDetailBean;

    private String DEFAULT_TIME_FORMAT = "yyyy-MM-dd hh:mm:ss";

    private LinearLayout lltags;
    private FrameLayout flUseDateTime;

    /**
     * Written in onDestroy and read by mHandler, both on the thread that created the activity, so
     * no locking is involved.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initComponent, since every findViewById there would
        // return null without the inflated layout; initClick follows because it uses btnBack,
        // which initComponent binds.
        setContentView(R.layout.activity_voucher_detail);
        setSubPageTitle(R.string.title_voucher_detail);
        initComponent();
        initClick();
    }

    @Override
    protected void onDestroy() {
        // The flag is raised before super.onDestroy so that any message handled after this
        // callback is dropped by mHandler.
        mDestroyed = true;
        super.onDestroy();
    }

    private void initComponent() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);

        flUseDateTime = (FrameLayout) findViewById(R.id.useDateTime);
        tvUseDate = (TextView) findViewById(R.id.useDate);

        //获取到控件
        ivVoucherDetialPicture = (ImageView) findViewById(R.id.voucher_detial_picture);
        tvVoucherDetialName = (TextView) findViewById(R.id.voucher_detial_name);
        tvVoucherDetailNumber = (TextView) findViewById(R.id.voucher_detail_number);
        tvGroupPrice = (TextView) findViewById(R.id.groupPrice);
        tvOriginalPrice = (TextView) findViewById(R.id.originalPrice);
        tvVoucherDetailState = (TextView) findViewById(R.id.voucher_detail_state);
        tvEffectiveDate = (TextView) findViewById(R.id.effectiveDate);
        tvExpireDate = (TextView) findViewById(R.id.expireDate);
        tvGroupbuyContent = (WebView) findViewById(R.id.voucher_detail_groupbuy_content);
        tvSpecialTips = (WebView) findViewById(R.id.voucher_detail_special_tips);
        ivRefundTypeIcn = (ImageView) findViewById(R.id.refundTypeIcn);
        tvRefundTypeText = (TextView) findViewById(R.id.refundTypeText);
        ivExpireRefundTypeIcn = (ImageView) findViewById(R.id.expireRefundTypeIcn);
        tvExpireRefundTypeText = (TextView) findViewById(R.id.expireRefundTypeText);
        // 请求数据
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, and these values go to sendRequest as
        // they are.
        String userId = intent.getStringExtra("userId");
        String couponId = intent.getStringExtra("couponId");
        String sourceType = intent.getStringExtra("sourceType");
        // mHandler is a field initializer, so it already exists here; the processor reports back
        // to it, and that is the only path by which freshData gets called.
        mGroupbuyCouponDetailProcessor = new GroupbuyVoucherDetailProcessor(mHandler);
        mGroupbuyCouponDetailProcessor.sendRequest(userId, couponId, sourceType);
        // The dialog is dismissed by mHandler on whatever message arrives next, success or not.
        displayProgressDialog("正在请求团购券详情...");
    }

    private void initClick() {
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * This Handler has no explicit Looper, so it is bound to the thread that creates the activity,
     * and freshData() touches views only there. Once the activity is destroyed, messages are
     * ignored. Otherwise every message hides the progress dialog, but only what == 6401 carries a
     * bean and fills the screen. Any other message leaves the views as laid out.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mDestroyed) {
                return;
            }
            // Hidden before the switch so that failure messages also clear the dialog.
            hideProgressDialog();
            super.handleMessage(msg);
            switch (msg.what) {
                case SuningLifeHandleMessage.MSG_MYLIFE_GROUPBUY_COUPON_DETAIL_SUCCESS:
                    // The success message must carry a GroupbuyCouponDetailBean in obj, otherwise
                    // this cast throws.
                    mGroupbuyCouponDetailBean = (GroupbuyCouponDetailBean) msg.obj;
                    freshData();
                    break;
            }
        }
    };

    /**
     * Copies the bean into the views: plain text fields are set directly, while the picture,
     * status and refund flags keep the layout's defaults when their value is empty or not
     * recognised.
     */
    private void freshData() {

        mImageAsyncWorker = new ImageAsyncWorker(this);
        mImageAsyncWorker.setLoadingImage(R.drawable.product_loading);

        // A null or empty URL skips loading, so the view keeps whatever image the layout gives it.
        if (null != mGroupbuyCouponDetailBean.simg && !mGroupbuyCouponDetailBean.simg.equals("")) {
            mImageAsyncWorker.loadImage(mGroupbuyCouponDetailBean.simg, ivVoucherDetialPicture);
        }
        tvVoucherDetialName.setText(mGroupbuyCouponDetailBean.couponName);
        tvVoucherDetailNumber.setText(mGroupbuyCouponDetailBean.couponNo);
        tvGroupPrice.setText(mGroupbuyCouponDetailBean.currentPrice);
        tvOriginalPrice.setText(mGroupbuyCouponDetailBean.originalPrice);

        // Keeps only the text before the first space, so a date followed by a time shows as the
        // date alone; a value with no space is shown whole.
        tvEffectiveDate.setText(mGroupbuyCouponDetailBean.effectiveDate.split(" ")[0]);
        tvExpireDate.setText(mGroupbuyCouponDetailBean.expireDate.split(" ")[0]);

        // Only the codes 2, 3, 4 and 9 are handled; any other status leaves the state text, its
        // colour and the use-time frame as the layout defines them.
        if (mGroupbuyCouponDetailBean.couponStatus.equals("2")) {
            // flag =2，券状态原样显示
            flUseDateTime.setVisibility(View.GONE);
            tvVoucherDetailState.setText("未使用");
            tvVoucherDetailState.setTextColor(getResources().getColor(R.color.orange));
        } else if (mGroupbuyCouponDetailBean.couponStatus.equals("3")) {
            // flag =3，券状态更新为“已过期”
            tvVoucherDetailState.setText("已过期");
            tvVoucherDetailState.setTextColor(getResources().getColor(R.color.gray));
            flUseDateTime.setVisibility(View.GONE);
        } else if (mGroupbuyCouponDetailBean.couponStatus.equals("4")) {
            // flag =4，券状态更新为“已使用”，并显示使用时间
            tvVoucherDetailState.setText("已使用");
            tvVoucherDetailState.setTextColor(getResources().getColor(R.color.gray));
            flUseDateTime.setVisibility(View.VISIBLE);
            // When the used time is null or empty, the frame is still shown, with the layout's own
            // text in tvUseDate.
            if (null != mGroupbuyCouponDetailBean.usedTime && !mGroupbuyCouponDetailBean.usedTime.equals("")) {
                tvUseDate.setText(mGroupbuyCouponDetailBean.usedTime);
            }
        } else if (mGroupbuyCouponDetailBean.couponStatus.equals("9")) {
            // flag =9，券状态更新为“已作废”
            tvVoucherDetailState.setText("已作废");
            tvVoucherDetailState.setTextColor(getResources().getColor(R.color.gray));
            flUseDateTime.setVisibility(View.GONE);
        }

        // Both WebViews follow the same order: configure the settings, set the default encoding,
        // then load the HTML, so that the settings apply to the content loaded here.
        WebSettings webSettings = tvGroupbuyContent.getSettings();
        this.loadingWebData(tvGroupbuyContent, webSettings, 50);
        webSettings.setDefaultTextEncodingName("utf-8");
        // A null base URL makes the WebView use about:blank, so relative links and images in the
        // description have no real page to resolve against.
        tvGroupbuyContent.loadDataWithBaseURL(null, mGroupbuyCouponDetailBean.description, "text/html", "utf-8", null);

        WebSettings webSettings2 = tvSpecialTips.getSettings();
        this.loadingWebData(tvSpecialTips, webSettings2, 100);
        webSettings2.setDefaultTextEncodingName("utf-8");
        tvSpecialTips.loadDataWithBaseURL(null, mGroupbuyCouponDetailBean.tips, "text/html", "utf-8", null);

        // setFlags overwrites all paint flags with this single flag instead of adding it to the
        // existing ones.
        tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        paintTags1 = (TextView) findViewById(R.id.paintTags1);
        paintTags1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线

        // A refundType of "0" shows the grey no-promise icon and text, and "1" shows the green
        // promise pair; null, empty or any other value keeps the layout's icon and text.
        if (null != mGroupbuyCouponDetailBean.refundType && !mGroupbuyCouponDetailBean.refundType.equals("")) {
            if (mGroupbuyCouponDetailBean.refundType.equals("0")) {
                ivRefundTypeIcn.setBackgroundResource(R.drawable.tg_icon2);
                tvRefundTypeText.setText("不承诺未消费退款");
                tvRefundTypeText.setTextColor(getResources().getColor(R.color.good_detail_text_gray));
            } else if (mGroupbuyCouponDetailBean.refundType.equals("1")) {
                ivRefundTypeIcn.setBackgroundResource(R.drawable.tg_icon1);
                tvRefundTypeText.setText("承诺未消费退款");
                tvRefundTypeText.setTextColor(getResources().getColor(R.color.green_color));
            }
        }
        // Same mapping as refundType, applied to the expiry refund badge.
        if (null != mGroupbuyCouponDetailBean.expireRefundType && !mGroupbuyCouponDetailBean.expireRefundType.equals("")) {
            if (mGroupbuyCouponDetailBean.expireRefundType.equals("0")) {
                ivExpireRefundTypeIcn.setBackgroundResource(R.drawable.tg_icon2);
                tvExpireRefundTypeText.setText("不承诺过期退款");
                tvExpireRefundTypeText.setTextColor(getResources().getColor(R.color.good_detail_text_gray));
            } else if (mGroupbuyCouponDetailBean.expireRefundType.equals("1")) {
                ivExpireRefundTypeIcn.setBackgroundResource(R.drawable.tg_icon1);
                tvExpireRefundTypeText.setText("承诺过期退款");
                tvExpireRefundTypeText.setTextColor(getResources().getColor(R.color.green_color));
            }
        }
    }

    /**
     * 设置WebView的显示属性
     */
    private void loadingWebData(WebView wb, WebSettings wbs, int scale) {

        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();

        //单列布局
        wb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //以概览模式加载页面
        wb.getSettings().setLoadWithOverviewMode(true);
        // Together with the next line, this stops the WebView from taking focus by touch or by
        // keys.
        wb.setFocusableInTouchMode(false);
        wb.setFocusable(false);
        // Colour 0 has zero alpha, so the WebView is transparent and the page background shows
        // through.
        wb.setBackgroundColor(0);
    }
}

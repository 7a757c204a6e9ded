/*
 * Shows one group-buy deal. onCreate binds the views and listeners, then initData reads the goods
 * id, type and reserve flag from the launching intent and hands them to GroupBuyDetailProcessor,
 * whose reply arrives as a message on mHandler. On success the bean is stored in mDataBean, and
 * loadingData fills the prices, refund policies, first shop, countdown and an embedded tips page.
 * The buy, shop-list and detail listeners all read mDataBean or detailUrl, so they depend on that
 * reply having arrived. The tips WebView's client and the handler share a ViewHolder kept as the
 * view's tag, and switch between its spinner and failure text when a load fails or stalls.
 */
package com.mivaro.mobile.life.ui.groupbuy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.logical.groupbuy.GroupBuyDetailProcessor;
import com.mivaro.mobile.life.models.groupbuy.GroupBuyAddressBean;
import com.mivaro.mobile.life.models.groupbuy.GroupBuyDetailBean;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.life.widgets.GroupBuyDetailScrollView;
import com.mivaro.mobile.life.widgets.MidLineTextView;
import com.mivaro.mobile.life.widgets.TimerImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GroupBuyDetailActivity extends SuningLifeSlidingActivity {
    /**
     * Intent extra key for the goods id; the launching intent also carries "tuanGouType" and
     * "isReserve", which initData reads as well.
     */
    public static final String PARAM_ID = "id";

    /**
     * 消息相关
     */
    private static final int MSG_WEBVIEW_TIMEOUT = 1;

    /**
     * 时间相关
     */
    private static final long WEBVIEW_TIMEOUT = 30000;
    /**
     * Second-based unit sizes used by getFormatRemainTime; DAY_IN_SECS works out to 24 × 3600 =
     * 86400.
     */
    public static final long MINUTE_IN_SECS = 60;
    public static final long HOUR_IN_SECS = 60 * MINUTE_IN_SECS;
    public static final long DAY_IN_SECS = 24 * HOUR_IN_SECS;

    /**
     * UI组件
     */
    private TextView mGoodsNameTextView;
    private ImageView mGoodsImage;
    private ImageView mGoodsBookImage;
    private TextView mCurrentPriceText;
    private TextView mCurrentPriceReplacedText;
    private MidLineTextView mOriginalPriceText;
    private MidLineTextView mOriginalPriceReplacedText;
    private CheckedTextView mPolicyText1;
    private CheckedTextView mPolicyText2;
    private GroupBuyDetailScrollView mScrollView;
    private TimerImageView mRemainTimeView;
    private TextView mShopName;
    private TextView mShopAddress;
    private TextView mShopTelephone;
    private TextView mShopRoute;
    private TextView mBuyCount;
    private TextView mAddressMore;
    private RelativeLayout mGroupBuyDilLout;
    private WebView mTipWebView;

    /**
     * 购买按钮
     */
    private Button mBuyNow;
    private Button mBuyNowReplaced;
    /**
     * 主要操作
     */
    private ImageAsyncWorker mImageAsyncWorker;
    private ArrayList<GroupBuyAddressBean> mAddressData;
    private GroupBuyDetailBean mDataBean;
    private String mGroupBuyGoodsId;
    private String mGroupBuyGoodsType;
    private String mIsReserve;
    /**
     * Days, hours, minutes and seconds left, in that order, as produced by getFormatRemainTime and
     * passed to the countdown view.
     */
    private int[] remainTime;
    /**
     * Built in loadingData and stays null until the detail request succeeds.
     */
    private String detailUrl;

    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * The three request results come from GroupBuyDetailProcessor, and MSG_WEBVIEW_TIMEOUT comes
     * from the tips WebView client. A failure only closes the progress dialog and leaves the page
     * unfilled, while an error also shows a toast and finishes the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SuningLifeHandleMessage.MSG_GROUPBUY_DETAIL_REQUEST_SUCCESS:
                mDataBean = (GroupBuyDetailBean) msg.obj;
                loadingData();
                hideProgressDialog();
                break;
            case SuningLifeHandleMessage.MSG_GROUPBUY_DETAIL_REQUEST_FAIL:
                hideProgressDialog();
                break;
            case SuningLifeHandleMessage.MSG_GROUPBUY_DETAIL_REQUEST_ERROR:
                hideProgressDialog();
                displayToastShort("加载失败，请检查网络");
                finish();
                break;
            case MSG_WEBVIEW_TIMEOUT: {
                // obj is the stalled WebView; hiding it and showing the failure text of the holder
                // in its tag leaves the spinner hidden.
                WebView webView = (WebView) msg.obj;
                webView.setVisibility(View.GONE);
                ViewHolder holder = (ViewHolder) webView.getTag();
                updateVebViewUi(holder, View.GONE, View.VISIBLE);
            }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_buy_detil);
        setSubPageTitle("商品详情");
        backToLastPage(this);
        // initComponent must run before setListener, and both before initData, because the
        // listeners and the request reply use the views looked up here.
        initComponent();
        setListener();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initComponent() {
        mGoodsNameTextView = (TextView) findViewById(R.id.groupbuy_tv_goodsname);
        mGoodsNameTextView.setBackgroundResource(R.color.black);
        // A black background at alpha 150 of 255 gives a translucent strip behind the goods name.
        mGoodsNameTextView.getBackground().setAlpha(150); // 0~255透明度值
        mGoodsImage = (ImageView) findViewById(R.id.groupbuy_image_goods_detil);
        mGoodsBookImage = (ImageView) findViewById(R.id.groupbuy_iv_book);
        mCurrentPriceText = (TextView) findViewById(R.id.groupbuy_tv_cuurent_price);
        mCurrentPriceReplacedText = (TextView) findViewById(R.id.groupbuy_tv_cuurent_price_replaced);
        mOriginalPriceText = (MidLineTextView) findViewById(R.id.groupbuy_tv_last_price);
        mOriginalPriceReplacedText = (MidLineTextView) findViewById(R.id.groupbuy_tv_last_price_replaced);
        mPolicyText1 = (CheckedTextView) findViewById(R.id.groupbuy_tv_refund1);
        mPolicyText2 = (CheckedTextView) findViewById(R.id.groupbuy_tv_refund2);
        mBuyCount = (TextView) findViewById(R.id.groupbuy_tv_personcount);
        mShopName = (TextView) findViewById(R.id.groupbuy_tv_detil_addressname);
        mShopAddress = (TextView) findViewById(R.id.groupbuy_tv_location);
        mShopTelephone = (TextView) findViewById(R.id.groupbuy_tv_telephone);
        mShopRoute = (TextView) findViewById(R.id.groupbuy_tv_route);
        mScrollView = (GroupBuyDetailScrollView) findViewById(R.id.groupbuy_scrollview);
        // The scroll view is given the buy bar, its replacement copy and a 150 dp height converted
        // to pixels. Every price and button is written to both copies, so whichever copy is
        // showing has the same state.
        mScrollView.setmTargetView(findViewById(R.id.groupbuy_layout_buynow));
        mScrollView.setmReplacedView(findViewById(R.id.groupbuy_layout_buynow_replaced));
        mScrollView.setHight(FunctionUtils.dip2px(this, 150));
        mBuyNow = (Button) findViewById(R.id.groupbuy_btn_buynow);
        mBuyNowReplaced = (Button) findViewById(R.id.groupbuy_btn_buynow_replaced);
        mRemainTimeView = (TimerImageView) findViewById(R.id.groupbuy_image_remaintime);
        mAddressMore = (TextView) findViewById(R.id.groupbuy_tv_address_more);
        mGroupBuyDilLout = (RelativeLayout) findViewById(R.id.mGroupBuyDetailLayout);
        // tip webview
        mTipWebView = (WebView) findViewById(R.id.groupbuy_webview_tips);
        // The holder is set as the tag before setWebViewSettings, because the client created there
        // reads the tag once at construction; swapping the order would leave that client with a
        // null holder.
        ViewHolder holderTip = new ViewHolder();
        holderTip.mProgressBar = (ProgressBar) findViewById(R.id.groupbuy_tips_progressBar);
        holderTip.mFailText = (TextView) findViewById(R.id.groupbuy_tips_errorText);
        mTipWebView.setTag(holderTip);
        setWebViewSettings(mTipWebView);
    }

    /**
     * 绑定事件
     */
    private void setListener() {
        // Both buy buttons build the same order intent from mDataBean, which is only set once the
        // detail request has succeeded.
        mBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 直接购买固定逻辑
                Intent i = new Intent(GroupBuyDetailActivity.this, OrderFormActivity.class);
                i.putExtra("goods", mDataBean);
                i.putExtra("tuanGouType", mGroupBuyGoodsType);
                i.putExtra("goodsId", mGroupBuyGoodsId);

                // 根据返回结果判断是否跳转到登录界面
                FunctionUtils.checkForLogin(GroupBuyDetailActivity.this, i, OrderFormActivity.class);
            }
        });
        mBuyNowReplaced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 直接购买固定逻辑
                Intent i = new Intent(GroupBuyDetailActivity.this, OrderFormActivity.class);
                i.putExtra("goods", mDataBean);
                i.putExtra("tuanGouType", mGroupBuyGoodsType);
                i.putExtra("goodsId", mGroupBuyGoodsId);
                // 根据返回结果判断是否跳转到登录界面
                FunctionUtils.checkForLogin(GroupBuyDetailActivity.this, i, OrderFormActivity.class);
            }
        });
        // When the countdown ends, both buy buttons are disabled and relabelled together, so the
        // two copies never disagree.
        mRemainTimeView.setOnTimerListener(new TimerImageView.OnTimerListener() {
            @Override
            public void onFinish() {
                mBuyNow.setClickable(false);
                mBuyNow.setText("已经结束");
                mBuyNowReplaced.setClickable(false);
                mBuyNowReplaced.setText("已经结束");
            }
        });
        mAddressMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh list is built on every tap from the bean's shop list so that the extra
                // carries an ArrayList; this needs mDataBean to be loaded.
                mAddressData = new ArrayList<GroupBuyAddressBean>();
                mAddressData.addAll((ArrayList<GroupBuyAddressBean>) mDataBean.groupShopsMap);
                Intent intent = new Intent(GroupBuyDetailActivity.this, GroupBuyAddressActivity.class);
                intent.putExtra("addressInfo", mAddressData);
                startActivity(intent);
            }
        });
        mGroupBuyDilLout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If loadingData has not yet run, detailUrl is null, and the web page activity
                // then shows its failure text instead of loading.
                Intent intent = new Intent(GroupBuyDetailActivity.this, GroupBuyDetailWebviewActivity.class);
                intent.putExtra("DetailURL", detailUrl);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // A missing extra leaves the matching field null.
        mGroupBuyGoodsId = intent.getStringExtra(PARAM_ID);
        mGroupBuyGoodsType = intent.getStringExtra("tuanGouType");
        mIsReserve = intent.getStringExtra("isReserve");
        mImageAsyncWorker = new ImageAsyncWorker(this);
        mImageAsyncWorker.setLoadingImage(R.drawable.product_loading_big);
        // The processor posts its result back through mHandler. The progress dialog opened next is
        // closed by whichever of the three result messages arrives.
        GroupBuyDetailProcessor processor = new GroupBuyDetailProcessor(mHandler);
        processor.sendRequest(mGroupBuyGoodsType, mGroupBuyGoodsId);
        displayProgressDialog("正在加载数据");
    }

    /**
     * 加载数据
     */
    private void loadingData() {
        mGoodsNameTextView.setText(mDataBean.goodsName);
        // 仅当isReserve为"0"时隐藏预订标识
        if (!"0".equals(mIsReserve)) {
            // A missing extra leaves mIsReserve null, which is not "0", so the badge shows.
            mGoodsBookImage.setVisibility(View.VISIBLE);
        } else {
            mGoodsBookImage.setVisibility(View.GONE);
        }
        mImageAsyncWorker.loadImage(mDataBean.imgSUrl, mGoodsImage);
        mCurrentPriceText.setText("￥" + FunctionUtils.formatePrice(mDataBean.presentPrice));
        mCurrentPriceReplacedText.setText("￥" + FunctionUtils.formatePrice(mDataBean.presentPrice));
        mOriginalPriceText.setText("￥" + FunctionUtils.formatePrice(mDataBean.originalPrice));
        mOriginalPriceReplacedText.setText("￥" + FunctionUtils.formatePrice(mDataBean.originalPrice));
        // 退款政策
        boolean canRefund = "1".equals(mDataBean.refundType);
        mPolicyText1.setChecked(canRefund);
        mPolicyText1.setText(canRefund ? R.string.groupbuy_policy1_yes : R.string.groupbuy_policy1_no);
        boolean canExpireRefund = "1".equals(mDataBean.expireRefundType);
        mPolicyText2.setChecked(canExpireRefund);
        mPolicyText2.setText(canExpireRefund ? R.string.groupbuy_policy2_yes : R.string.groupbuy_policy2_no);

        mBuyCount.setText(mDataBean.saleCount);
        // More than one shop switches the link to the multi-shop wording. With zero shops the link
        // still shows, and the shop fields below keep their layout defaults.
        mAddressMore.setText(mDataBean.groupShopsMap.size() > 1 ? "查看更多适用分店" : "查看分店更多信息");
        if (mDataBean.groupShopsMap.size() != 0) {
            // 显示第一家分店信息
            mShopName.setText(mDataBean.groupShopsMap.get(0).shopName);
            mShopAddress.setText(mDataBean.groupShopsMap.get(0).address);
            mShopTelephone.setText(mDataBean.groupShopsMap.get(0).telephone);

            // A null or empty traffic tip falls back to a fixed no-route message.
            if (TextUtils.isEmpty(mDataBean.groupShopsMap.get(0).trafficTips)) {
                mShopRoute.setText("无路线信息");
            } else {
                mShopRoute.setText(mDataBean.groupShopsMap.get(0).trafficTips);
            }
        }

        // groupByEndTime must be a numeric epoch-millisecond string; it is converted by
        // getFormatRemainTime.
        remainTime = getFormatRemainTime(mDataBean.groupByEndTime);
        mRemainTimeView.startTimer(remainTime);

        // For type "1" and id "123" the suffix is "?tuanGouType=1&snProId=123", and a missing type
        // or id is concatenated as "null". Both the detail page and the tips page use this suffix
        // after the configured prefix and the bean's path.
        String urlParams = "?" + "tuanGouType=" + mGroupBuyGoodsType + "&" + "snProId=" + mGroupBuyGoodsId;
        detailUrl = SuningLifeConfig.getInstance().httpPrefix + mDataBean.description + urlParams;
        String tipUrl = SuningLifeConfig.getInstance().httpPrefix + mDataBean.goodsTips + urlParams;
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Screens at most 500 px wide and at most 750 px tall get a 170 percent initial scale, and
        // all others get 200. For example, a 480×800 screen fails the height test and gets 200.
        if (mScreenWidth <= 500 && mScreenHeight <= 750) {
            mTipWebView.setInitialScale(170);
        } else {
            mTipWebView.setInitialScale(200);
        }
        mTipWebView.loadUrl(tipUrl);
    }

    /**
     * Sets a single-column overview layout, removes focusability and makes the background
     * transparent (colour 0). It then installs a client that drives the spinner and failure text
     * of the ViewHolder stored as the view's tag.
     */
    private void setWebViewSettings(WebView webView) {
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setFocusableInTouchMode(false);
        webView.setFocusable(false);
        webView.setBackgroundColor(0); // 设置背景色

        // 设置响应事件
        webView.setWebViewClient(new WebViewClient() {
            ViewHolder holder = (ViewHolder) webView.getTag();

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.setVisibility(View.GONE);
                updateVebViewUi(holder, View.GONE, View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start schedules a check 30 seconds later. If progress is still 0 at
                // that point, the timeout message hides the view and shows the failure text. The
                // check is not cancelled when the page finishes; it simply finds nonzero progress
                // and does nothing.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webView.getProgress() == 0) {
                            Message msg = mHandler.obtainMessage();
                            msg.obj = webView;
                            msg.what = MSG_WEBVIEW_TIMEOUT;
                            mHandler.sendMessage(msg);
                        }
                    }
                }, WEBVIEW_TIMEOUT);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a view that is still visible clears its spinner, so after an error or
                // timeout has hidden the view, the failure text stays showing.
                if (view.getVisibility() == View.VISIBLE) {
                    updateVebViewUi(holder, View.GONE, View.GONE);
                }
            }
        });
    }

    /**
     * Applies the spinner visibility first and the failure-text visibility second, calling
     * setVisibility only when the value actually changes.
     */
    private void updateVebViewUi(ViewHolder holder, int ProVisable, int textVisable) {
        if (holder.mProgressBar.getVisibility() != ProVisable) {
            holder.mProgressBar.setVisibility(ProVisable);
        }
        if (holder.mFailText.getVisibility() != textVisable) {
            holder.mFailText.setVisibility(textVisable);
        }
    }

    /**
     * Pairs the spinner and the failure text that belong to one WebView; it is stored as that
     * view's tag.
     */
    private static class ViewHolder {
        private ProgressBar mProgressBar;
        private TextView mFailText;
    }

    /**
     * @Title: getFormatRemainTime
     * @Description: 获得剩余时间
     * @param remainTime
     * @return int[]
     */
    private int[] getFormatRemainTime(String remainTime) {
        int[] time = new int[4];
        Calendar c = Calendar.getInstance();
        Date nowDate = c.getTime();
        // The difference from now is truncated to whole seconds, and zero or negative gives all
        // zeros. For 90061 s left: 90061 / 86400 = 1 day, the remainder 3661 gives 1 hour, and the
        // remaining 61 gives 1 minute and 1 second. Long.parseLong throws NumberFormatException
        // for a null or non-numeric string.
        long timeAfter = (Long.parseLong(remainTime) - nowDate.getTime()) / 1000;
        if (timeAfter <= 0) {
            time = new int[] { 0, 0, 0, 0 };
        } else {
            time[0] = (int) (timeAfter / DAY_IN_SECS);
            time[1] = (int) (timeAfter % DAY_IN_SECS / HOUR_IN_SECS);
            time[2] = (int) ((timeAfter % DAY_IN_SECS % HOUR_IN_SECS) / MINUTE_IN_SECS);
            time[3] = (int) (timeAfter % DAY_IN_SECS % HOUR_IN_SECS % MINUTE_IN_SECS);
        }
        return time;
    }
}

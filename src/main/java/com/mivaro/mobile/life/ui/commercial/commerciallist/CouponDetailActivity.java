/*
 * Shows one coupon's details: onCreate shows a progress dialog, wires the views, sends a detail
 * request keyed by the intent's "couponId", and posts a measurement of the scroll view and
 * gallery. The request and the send-to-phone, collect and image-download requests all report back
 * through mHandler, which fills the views once the detail arrives. The scroll position controls
 * the top gallery's height: onScrollChanged sets it to the scroll view's height minus the scroll
 * offset. On finger release, ScrollViewActor animates the scroll so the gallery either expands
 * toward full screen, fading in the download button, or returns to its first measured height.
 * mScrollHeight, mGap and mGallaryHeight are measured once after the first layout and are zero
 * before then.
 */
package com.mivaro.mobile.life.ui.commercial.commerciallist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.logical.commercial.CouponCollectionProcessor;
import com.mivaro.mobile.life.logical.commercial.CouponSendToPhoneProcessor;
import com.mivaro.mobile.life.logical.mylife.CouponDetailProcessor;
import com.mivaro.mobile.life.models.mylife.CouponDetailBean;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.CommercialDetailActivity;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.life.widgets.GalleryFlow;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.widget.AdvancedScrollView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 优惠券详情界面
 */

public class CouponDetailActivity extends SuningLifeSlidingActivity {
    /**
     * Kept so updateViewByData can read the optional "distance" extra after the detail arrives.
     */
    private Intent mIntent;
    /**
     * "0" hides the merchant section and skips filling it, and "2" hides the send and collect
     * buttons; any other value shows both.
     */
    private String mFlag;
    private Button mBtnBack;
    private Button mBtnDownload;
    private Button mBtnSendToPhone;
    private Button mBtnCollection;
    private TextView mCouponNameText;// 优惠券名称
    private TextView mCouponValidTimeText;// 有效期
    /**
     * The "02" views repeat the validity period and download count inside mRlHeight02, which
     * onScrollChanged swaps with mRlHeight.
     */
    private TextView mCouponValidTimeText02;// 有效期
    private TextView mDownloadCountText;// 下载次数
    private TextView mDownloadCountText02;// 下载次数
    /**
     * Shared by reference with the gallery adapter through setData, so entries added here appear
     * in the gallery.
     */
    private List<String> mImgUrlList;
    private WebView mCouponRule;
    private ImageAsyncWorker mImageAsyncWorker;
    private GalleryFlow mPictureGalley;
    private GalleryImgAdapter mGalleryAdapter;
    /**
     * Its height, subtracted from mScrollHeight, gives both the full-screen gallery target and the
     * scroll offset where the two header rows swap.
     */
    private RelativeLayout mRlHeight;
    private RelativeLayout mRlHeight02;
    private CommercialListItemView mCommercialListItemView;// 商圈信息控件
    private LinearLayout mCommercialInfoLayout;// 商圈信息区控件
    private LinearLayout mSendCollectLayout;// 发送到手机、保存优惠券按钮所在的控件
    private AdvancedScrollView mScrollView;
    private AlphaAnimation mShowAction;
    private AlphaAnimation mHiddenAction;

    /**
     * Set in the runnable posted by initScroll, after the first layout.
     */
    private int mScrollHeight;
    /**
     * Scroll range over which the gallery resizes: a 900 px scroll view and a 300 px gallery give
     * 600.
     */
    private int mGap;
    private String couponId;
    private View mRlGalleryFlow;
    /**
     * First measured gallery height, used as the target when the gallery shrinks back.
     */
    private int mGallaryHeight;
    private String mFilePath;
    /**
     * Null until the detail request succeeds; the merchant click handler checks for this.
     */
    private CouponDetailBean mCouponDetailBean;

    /**
     * Created with the default constructor, so messages are handled on the thread that builds the
     * activity; every branch except the detail failure hides the progress dialog first.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SuningLifeHandleMessage.MSG_COMMERCIAL_COUPONDETAIL_SENDTOPHONE_SUCCESS:// 发送到手机成功
                hideProgressDialog();
                // msg.obj carries the text returned by the processor, shown as is.
                displayAlertMessage((String) msg.obj);
                break;
            case SuningLifeHandleMessage.MSG_COMMERCIAL_COUPONDETAIL_SENDTOPHONE_FAIL:// 发送到手机失败
                hideProgressDialog();
                displayAlertMessage((String) msg.obj);
                break;
            case SuningLifeHandleMessage.MSG_COMMERCIAL_COUPONDETAIL_COLLECTION_SUCCESS:// 收藏成功
                hideProgressDialog();
                displayAlertMessage((String) msg.obj);
                break;
            case SuningLifeHandleMessage.MSG_COMMERCIAL_COUPONDETAIL_COLLECTION_FAIL:// 收藏失败
                hideProgressDialog();
                displayAlertMessage((String) msg.obj);
                break;
            case SuningLifeHandleMessage.MSG_MYLIFE_COUPON_DETAIL_SUCCESS:// 优惠券详情获取成功
                // Must be assigned before updateViewByData, which reads every field from it.
                mCouponDetailBean = (CouponDetailBean) msg.obj;
                hideProgressDialog();
                updateViewByData();
                // Starting from the top, scrolling by mGap lands where onScrollChanged gives the
                // gallery its measured height (mScrollHeight - mGap).
                mScrollView.scrollBy(0, mGap);
                break;
            case SuningLifeHandleMessage.MSG_MYLIFE_COUPON_DETAIL_FAIL:
                displayToastShort((String) msg.obj);
                hideProgressDialog();
                break;
            case SuningLifeHandleMessage.MSG_MYLIFE_COUPON_DETAIL_ERROR:
                hideProgressDialog();
                break;
            case SuningLifeHandleMessage.MSG_DOWNLOAD_PIC_SUCCESS:// 图片下载成功，通知系统扫描新文件
                hideProgressDialog();
                displayToastShort("下载图片成功");
                mFilePath = (String) msg.obj;
                try {
                    // The SecurityException catch lets the per-file scan broadcast below still be
                    // sent if this whole-storage broadcast is refused.
                    sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED",
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                // msg.obj holds the saved file's path, turned into a file URI so that file alone
                // is scanned.
                Uri data = Uri.parse("file:///" + mFilePath);
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", data));
                break;
            case SuningLifeHandleMessage.MSG_DOWNLOAD_PIC_FAIL:// 图片下载失败
                hideProgressDialog();
                displayToastLong("下载图片失败");
                break;
            default:
                break;
            }
        }
    };

    /**
     * Starts as 0 to 0; animUpdateHeight replaces both ends before each start.
     */
    private ValueAnimator anim = ValueAnimator.ofObject(new IntEvaluator(), 0, 0);

    public CouponDetailActivity() {
        // The listener scrolls instead of resizing: scrolling to mScrollHeight - v makes
        // onScrollChanged set the height to mScrollHeight - t = v. With mScrollHeight 900 and an
        // animated value of 800, the scroll lands at 100 and the gallery becomes 800 px.
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mScrollView.scrollTo(0, mScrollHeight - ((Integer) valueAnimator.getAnimatedValue()).intValue());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commercial_coupon_detail);
        setSubPageTitle("优惠券详情");
        // Shown before any request; the handler hides it when the detail result arrives.
        displayProgressDialog("加载优惠券详情...");
        // Views must be looked up before listeners and data use them; initScroll comes last
        // because it posts a measurement that needs the finished layout.
        initComponent();
        initListener();
        initData();
        initScroll();
    }

    private void initComponent() {
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnDownload = (Button) findViewById(R.id.btn_filter_right_download);
        mBtnSendToPhone = (Button) findViewById(R.id.sendToPhoneBtn);
        mBtnCollection = (Button) findViewById(R.id.collectionBtn);
        mCouponNameText = (TextView) findViewById(R.id.couponName);
        mPictureGalley = (GalleryFlow) findViewById(R.id.gallery);
        mCouponValidTimeText = (TextView) findViewById(R.id.coupon_detail_date);
        mDownloadCountText = (TextView) findViewById(R.id.tv_download_num);
        mCouponValidTimeText02 = (TextView) findViewById(R.id.coupon_detail_date02);
        mDownloadCountText02 = (TextView) findViewById(R.id.tv_download_num02);
        mRlHeight = (RelativeLayout) findViewById(R.id.rlGetHeight);
        mRlHeight02 = (RelativeLayout) findViewById(R.id.rlGetHeight02);

        mCouponRule = (WebView) findViewById(R.id.coupon_practice_rule_content);
        mCommercialInfoLayout = (LinearLayout) findViewById(R.id.coupon_commmercial_info_layout);
        mSendCollectLayout = (LinearLayout) findViewById(R.id.coupon_send_collect_layout);
        mScrollView = (AdvancedScrollView) findViewById(R.id.coupon_detail_sv);
        mImageAsyncWorker = new ImageAsyncWorker(this);
        mImageAsyncWorker.setLoadingImage(R.drawable.product_loading_big);
        mCommercialListItemView = new CommercialListItemView();
        mCommercialListItemView.mHeadImage = (ImageView) findViewById(R.id.commercial_list_tv_coverimage);
        mCommercialListItemView.mNameText = (TextView) findViewById(R.id.commercial_list_tv_name);
        mCommercialListItemView.mDistanceText = (TextView) findViewById(R.id.commercial_list_tv_distance);
        mCommercialListItemView.mDistrictText = (TextView) findViewById(R.id.commercial_list_tv_district);
        mCommercialListItemView.mCategoryAText = (TextView) findViewById(R.id.commercial_list_tv_categoryA);
        mCommercialListItemView.mCategoryBText = (TextView) findViewById(R.id.commercial_list_tv_categoryB);
        mCommercialListItemView.mAveragePriceText = (TextView) findViewById(R.id.commercial_list_tv_price);
        mCommercialListItemView.mCommentRating = (RatingBar) findViewById(R.id.commercial_list_rb_comment);
        mCommercialListItemView.mRouteText = (TextView) findViewById(R.id.commercial_list_tv_route);
        mCommercialListItemView.mStopFlag = (ImageView) findViewById(R.id.commercial_list_iv_stopFlag);

        mRlGalleryFlow = findViewById(R.id.rlGalleryFlow);

        mImgUrlList = new ArrayList<String>();

        mShowAction = new AlphaAnimation(0.0f, 1.0f);
        mShowAction.setDuration(1000);
        mShowAction.setFillAfter(true);
        mHiddenAction = new AlphaAnimation(1.0f, 0.0f);
        mHiddenAction.setDuration(1000);
        mHiddenAction.setFillAfter(true);

        // 预先设置动画
        mBtnDownload.setVisibility(View.VISIBLE);
        // Visible but not clickable, and faded out with fillAfter, so the button stays hidden
        // until a release expands the gallery.
        mBtnDownload.setClickable(false);
        mBtnDownload.startAnimation(mHiddenAction);
    }

    private void initListener() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();// 点击返回键，返回上一个界面
            }
        });

        mBtnDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downloadCoupon();
            }
        });

        mBtnSendToPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged-out users go to the login flow instead of the dialog; the collect button
                // below does the same.
                if (!SuningLifeApplication.getLoginStatus()) {
                    FunctionUtils.checkForLogin(CouponDetailActivity.this, new Intent(), null);
                } else {
                    showSendToPhoneDialog();
                }
            }
        });

        mBtnCollection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!SuningLifeApplication.getLoginStatus()) {
                    FunctionUtils.checkForLogin(CouponDetailActivity.this, new Intent(), null);
                } else {
                    displayProgressDialog("正在收藏优惠券...");
                    // The result comes back as a collection success or failure message, which
                    // hides this progress dialog.
                    CouponCollectionProcessor processor = new CouponCollectionProcessor(mHandler);
                    processor.sendRequest(couponId, SuningLifeApplication.getInstance().globleUserId);
                }
            }
        });

        findViewById(R.id.layoutCommercialInfo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation happens only after the detail has loaded with a non-empty branchId;
                // otherwise the click does nothing.
                if (mCouponDetailBean != null && mCouponDetailBean.branchId != null
                        && !mCouponDetailBean.branchId.equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("branchId", mCouponDetailBean.branchId);
                    intent.putExtra("fromActivity", "CouponDetailActivity");
                    intent.setClass(CouponDetailActivity.this, CommercialDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        mIntent = getIntent();
        mFlag = mIntent.getStringExtra("flag");
        // Only sets visibility here; the same flag also decides later whether updateViewByData
        // fills the merchant views.
        updateViewByFlag(mFlag);// 根据情况在不同界面展示数据

        couponId = mIntent.getStringExtra("couponId");
        // The response arrives in mHandler as a detail success, failure or error message.
        CouponDetailProcessor processor = new CouponDetailProcessor(mHandler);
        processor.sendRequest(couponId);
    }

    /**
     * 根据flag展示优惠券数据
     * 
     */
    private void updateViewByData() {
        // The gallery gets one image, the coupon picture in its 600x400 form.
        initGallery(mCouponDetailBean.couponImgUrl);

        mCouponNameText.setText(mCouponDetailBean.couponName);
        mCouponValidTimeText.setText(formatDateFromStr(mCouponDetailBean.effectDateStart) + "-"
                + formatDateFromStr(mCouponDetailBean.effectDateEnd));
        mDownloadCountText.setText(mCouponDetailBean.couponDownloadTimes);
        mCouponValidTimeText02.setText(formatDateFromStr(mCouponDetailBean.effectDateStart) + "-"
                + formatDateFromStr(mCouponDetailBean.effectDateEnd));
        mDownloadCountText02.setText(mCouponDetailBean.couponDownloadTimes);
        // The rule is a web page: the configured HTTP prefix, then the rule path, then the coupon
        // id as a query parameter.
        mCouponRule.loadUrl(SuningLifeConfig.getInstance().httpPrefix + mCouponDetailBean.couponRule + "?couponId="
                + couponId);
        // With flag "0" the merchant section is already gone, so it is not filled.
        if (!"0".equals(mFlag)) {
            if (mCouponDetailBean.coverImgUrl != null) {
                mImageAsyncWorker.loadImage(mCouponDetailBean.coverImgUrl, mCommercialListItemView.mHeadImage);
            }
            mCommercialListItemView.mNameText.setText(mCouponDetailBean.branchName);
            if (mIntent.hasExtra("distance")) {
                String distance = mIntent.getStringExtra("distance");
                mCommercialListItemView.mDistanceText.setText(FunctionUtils.formateDistanceWithM(distance));
            } else {
                // INVISIBLE rather than GONE keeps the row's layout space when no distance was
                // passed.
                mCommercialListItemView.mDistanceText.setVisibility(View.INVISIBLE);
            }
            mCommercialListItemView.mDistrictText.setText(mCouponDetailBean.districtName);
            mCommercialListItemView.mCategoryAText.setText(mCouponDetailBean.firCategoryName);
            mCommercialListItemView.mCategoryBText.setText(mCouponDetailBean.secCategoryName);
            mCommercialListItemView.mRouteText.setText(mCouponDetailBean.brahBizdistrictaName);
            mCommercialListItemView.mAveragePriceText.setText("￥" + mCouponDetailBean.averageCost);
            mCommercialListItemView.mCommentRating.setRating(Float.valueOf(mCouponDetailBean.totalStarNum));
            // Any stopFlag other than "0", including null, shows the stop mark.
            if (!"0".equals(mCouponDetailBean.stopFlag)) {
                mCommercialListItemView.mStopFlag.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateViewByFlag(String flag) {
        // The two checks are independent, so one flag hides at most one section.
        if ("0".equals(flag)) { // 根据情况在不同界面展示商圈信息
            mCommercialInfoLayout.setVisibility(View.GONE);
        }
        if ("2".equals(flag)) { // 根据情况在不同界面展示发送到手机/收藏优惠券按钮
            mSendCollectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 发送到手机
     * 
     */
    private void showSendToPhoneDialog() {
        // The dialog's own onCreate lays it out and sends the request.
        SendToPhoneDialog dialog = new SendToPhoneDialog(CouponDetailActivity.this, R.style.customdialog);
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    private void initScroll() {
        overscrollHack(mScrollView);
        ScrollViewActor actor = new ScrollViewActor();
        mScrollView.setOnScrollChangedListener(actor);
        mScrollView.setOnTouchListener(actor);
        // Posting defers the measurement until after layout, when getHeight returns real sizes
        // rather than zero.
        mScrollView.post(new Runnable() {

            @Override
            public void run() {
                mScrollHeight = mScrollView.getHeight();
                mGallaryHeight = mPictureGalley.getHeight();
                // For example, a 900 px scroll view and a 300 px gallery give mGap 600.
                mGap = mScrollHeight - mPictureGalley.getHeight();
                // 将rlGalleryFlow的高度设为ScrollView的高度
                ViewGroup.LayoutParams params = mRlGalleryFlow.getLayoutParams();
                // The gallery container is made exactly one viewport tall, so the gallery can grow
                // to the scroll view's full height.
                params.height = mScrollHeight;
                mRlGalleryFlow.setLayoutParams(params);
            }
        });
    }

    /**
     * Caches the row's ImageView on the recycled view so getView skips findViewById.
     */
    private class ViewHolder {
        ImageView iv;
    }

    /**
     * Serves image URLs to the GalleryFlow, one image view per URL.
     */
    private class GalleryImgAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private List<String> imgUrlList;

        public GalleryImgAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            imgUrlList = new ArrayList<String>();
        }

        public void setData(List<String> imgUrl) {
            // Keeps the given list itself, not a copy.
            this.imgUrlList = imgUrl;
        }

        @Override
        public int getCount() {
            return imgUrlList.size();
        }

        @Override
        public Object getItem(int position) {
            return imgUrlList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view; otherwise the cached
            // holder is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.widget_commercial_iv, null);
                viewHolder = new ViewHolder();
                viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Starts a load on every bind, recycled rows included, so each row shows the URL for
            // its current position.
            mImageAsyncWorker.loadImage(imgUrlList.get(position), viewHolder.iv);
            return convertView;
        }

    }

    /**
     * Asks for a phone number and sends the coupon to it through CouponSendToPhoneProcessor, with
     * the result going to mHandler.
     */
    private class SendToPhoneDialog extends Dialog {
        public SendToPhoneDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_sendtophone);
            WindowManager windowManager = getWindow().getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            ViewGroup.LayoutParams params = getWindow().getAttributes();
            // The int cast truncates, so a 1080 px display gives 972 and a 1081 px display gives
            // 972 too.
            params.width = (int) (display.getWidth() * 0.9); // 宽度为屏幕的90%
            final EditText phoneNumEt = (EditText) findViewById(R.id.phoneNumEt);
            Button button_negative = (Button) findViewById(R.id.button_negative);
            Button button_positive = (Button) findViewById(R.id.button_positive);
            button_negative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            button_positive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog closes before validation, so invalid input leaves only a toast
                    // and the dialog must be opened again.
                    dismiss();
                    // 组装数据，访问接口，发送数据
                    String phoneNum = phoneNumEt.getText().toString();
                    // The request is sent only when the input is exactly 11 digits. For example,
                    // "12345678901" is sent and "12345" is rejected.
                    Pattern patternOne = Pattern.compile("^\\d{11}$");
                    Matcher matcherOne = patternOne.matcher(phoneNum);
                    if (matcherOne.matches()) {
                        CouponSendToPhoneProcessor processor = new CouponSendToPhoneProcessor(mHandler);
                        // getIntent here is the activity's, so this reads the same coupon id as
                        // the couponId field.
                        processor.sendRequest(getIntent().getStringExtra("couponId"), phoneNum,
                                SuningLifeApplication.getInstance().globleUserId);
                    } else {
                        displayToastShort("手机号应输入11位的数字！");
                    }
                }
            });
        }
    }

    /**
     * Drops anything after the first space, splits on "-" and needs exactly three parts: "Y-M-D
     * hh:mm" becomes "Y年M月D日". Null input or any other number of parts logs an error and returns
     * null.
     */
    private String formatDateFromStr(String dateStr) {
        String dateTmp = null;
        if (dateStr == null) {
            LogX.e(this, "the date is error!");
            return null;
        }
        int index = dateStr.indexOf(" ");
        dateStr = index < 0 ? dateStr : dateStr.substring(0, index);
        String[] dateArr = dateStr.split("-");
        if (null == dateArr || 3 != dateArr.length) {
            LogX.e(this, "the date is error!");
        } else {
            dateTmp = dateArr[0] + "年" + dateArr[1] + "月" + dateArr[2] + "日";
        }
        return dateTmp;
    }

    /**
     * 通过反射关闭ScrollView的越界滚动效果
     * 
     * @param scrollView
     */
    @SuppressWarnings("unchecked")
    private void overscrollHack(ScrollView scrollView) {
        try {
            // Reads the OVER_SCROLL_NEVER constant by name and calls setOverScrollMode through
            // reflection; any exception is only printed, and the view keeps its default mode.
            Class cls = ScrollView.class;
            Integer mode = (Integer) cls.getField("OVER_SCROLL_NEVER").get(cls);
            Method method = mScrollView.getClass().getMethod("setOverScrollMode", int.class);
            method.invoke(mScrollView, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化画廊
     * 
     */
    private void initGallery(String url) {
        // Appends to the shared list, so a second call would put two images in the gallery.
        mImgUrlList.add(FunctionUtils.getImageUrl_600_400(url));
        // Each call builds a fresh adapter over the same list.
        mGalleryAdapter = new GalleryImgAdapter(this);
        mGalleryAdapter.setData(mImgUrlList);
        mPictureGalley.setAdapter(mGalleryAdapter);
    }

    /**
     * 下载优惠券图片
     */
    private void downloadCoupon(){
        // 下载图片
        FunctionUtils.downloadImage(FunctionUtils.getImageUrl_600_400(mCouponDetailBean.couponImgUrl), mHandler);
        // The download runs with mHandler, so this dialog is hidden by the download success or
        // failure message.
        displayProgressDialog("正在下载图片...");
    }

    /**
     * Groups the merchant views found in initComponent so updateViewByData can fill them together.
     */
    private class CommercialListItemView {
        TextView mNameText;// 商家名称
        ImageView mHeadImage;// 商家头像
        TextView mDistanceText;// 商家与用户的距离
        TextView mDistrictText;// 商家所在商圈
        TextView mCategoryAText;// 优惠券所属第一级品类名
        TextView mCategoryBText;// 优惠券所属第二级品类名
        TextView mRouteText;// 商家所在路段
        TextView mAveragePriceText;// 商家平均价格
        RatingBar mCommentRating;// 商家评论星级数
        ImageView mStopFlag;// 停止营业标志
    }

    /**
     * 处理ScrollView的触摸与滚动，使顶部图片的高度随滚动位置变化
     */
    private class ScrollViewActor implements View.OnTouchListener, AdvancedScrollView.OnScrollChangedListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking drops the pointer index bits, so multi-touch variants match the plain
            // actions.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:// 手指按下操作
                break;
            case MotionEvent.ACTION_UP:// 手指离开操作
                // Releases past mGap are left to normal scrolling; only releases inside the resize
                // range snap.
                if (mScrollView.getScrollY() < mGap) {// 滚动位置仍在图片缩放范围内
                    // Expand when the gallery is at least two thirds of the scroll view's height,
                    // and shrink back otherwise.
                    if (toFullScreen()) {// 图片高度已达阈值，展开为全屏大图
                        mBtnDownload.clearAnimation();
                        mBtnDownload.startAnimation(mShowAction);
                        mBtnDownload.setClickable(true);
                        // The target leaves room for the rlGetHeight row: 900 minus a 100 px row
                        // gives 800, so the animation ends at scroll offset 100.
                        animUpdateHeight(mPictureGalley, mScrollHeight - findViewById(R.id.rlGetHeight).getHeight());
                        // Returning true keeps the ScrollView from handling this release, so its
                        // own fling or scroll doesn't fight the animation.
                        return true;
                    } else {
                        // 恢复图片初始高度
                        mBtnDownload.clearAnimation();
                        mBtnDownload.startAnimation(mHiddenAction);
                        mBtnDownload.setClickable(false);
                        // Going back to mGallaryHeight ends the animation at scroll offset mGap.
                        animUpdateHeight(mPictureGalley, mGallaryHeight);
                        return true;
                    }
                }
            }

            // Every other event, and releases beyond mGap, pass through to the ScrollView.
            return false;
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // 滚动距离在0到mGap之间时，图片高度随滚动位置变化
            // mScrollHeight为scrollView的高度，在初始化时测出，之后就不变了。
            if (t >= 0 && t <= mGap) {
                // 图片的高度等于scrollview的高度减去scrollview滚动的距离
                int toHeight = mScrollHeight - t;
                // Outside 0 to mGap the height is left at whatever was last set.
                updateHeight(mPictureGalley, toHeight);
            }

            // The first row is shown above the threshold and the second row below it. With 900 and
            // a 100 px row, offset 799 shows mRlHeight and 801 shows mRlHeight02; at exactly 800
            // neither check fires.
            if (t < mScrollHeight - mRlHeight.getHeight() && mRlHeight.getVisibility() != View.VISIBLE
                    && mRlHeight02.getVisibility() == View.VISIBLE) {
                mRlHeight.setVisibility(View.VISIBLE);
                mRlHeight02.setVisibility(View.INVISIBLE);
            }
            if (t > mScrollHeight - mRlHeight.getHeight() && mRlHeight.getVisibility() == View.VISIBLE
                    && mRlHeight02.getVisibility() != View.VISIBLE) {
                mRlHeight.setVisibility(View.INVISIBLE);
                mRlHeight02.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 判断图片高度是否已达到scrollview高度的三分之二
         * 
         * @return
         */
        private boolean toFullScreen() {
            // Integer math, multiplied first: 900 gives 600 and 1000 gives 666.
            return (mPictureGalley.getHeight() >= mScrollHeight * 2 / 3);
        }

        private void animUpdateHeight(View v, int h) {
            // Animates from the view's current height to h; the height itself changes only through
            // the scroll that anim's listener sets.
            anim.setIntValues(v.getHeight(), h);
            anim.start();
        }

        private void updateHeight(View v, int h) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Setting the layout params again makes the view lay itself out with the new height.
            params.height = h;
            v.setLayoutParams(params);
        }

    }
}

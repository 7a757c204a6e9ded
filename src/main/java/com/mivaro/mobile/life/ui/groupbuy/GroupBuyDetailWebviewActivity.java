/*
 * Shows a full-screen group-buy detail page whose URL arrives as the "DetailURL" intent extra.
 * onCreate sets up the WebView with its ViewHolder tag and client, loads the page, and then makes
 * the failure text act as a retry control. The WebView client and mHandler share the tag's spinner
 * and failure text. A load error, or a stall with zero progress after 30 seconds, hides the view
 * and shows the text, and tapping the text restores the view and loads again.
 */
package com.mivaro.mobile.life.ui.groupbuy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;

public class GroupBuyDetailWebviewActivity extends SuningLifeSlidingActivity{
    /**
     * 消息相关
     */
    private static final int MSG_WEBVIEW_TIMEOUT = 1;

    /**
     * 时间相关
     */
    private static final long WEBVIEW_TIMEOUT = 30000;
    private WebView mGroupBuyDetailWeb;
    private ViewHolder holderDtail;
    /**
     * Null when the launching intent has no "DetailURL" extra; the retry listener checks it to
     * choose between a fresh load and reload.
     */
    private String DetailURl;

    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Only handles the stall message posted by the WebView client; obj is the WebView to hide, and
     * the tag supplies its holder.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_WEBVIEW_TIMEOUT: {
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
        setContentView(R.layout.activity_group_buy_deti_webviewl);
        setSubPageTitle("团购详情");
        backToLastPage(this);
        initComponents();
        setListener();
    }

    private void initComponents() {
        mGroupBuyDetailWeb = (WebView) findViewById(R.id.groupbuy_wview_goods_detil);
        holderDtail = new ViewHolder();
        holderDtail.mProgressBar = (ProgressBar) findViewById(R.id.groupbuy_detil_progressBar);
        holderDtail.mFailText = (TextView) findViewById(R.id.groupbuy_detil_errorText);
        mGroupBuyDetailWeb.setTag(holderDtail);
        setWebViewSettings(mGroupBuyDetailWeb);

        // Loading runs only after the tag and client are set, so the first page start already has
        // a holder to report to. setListener runs afterwards.
        loadingData();
    }

    private void loadingData() {
        Intent intent = getIntent();
        DetailURl = intent.getStringExtra("DetailURL");
        // Without a URL nothing is loaded: the view is hidden and the failure text is shown, which
        // also leaves the spinner hidden.
        if (DetailURl == null) {
            mGroupBuyDetailWeb.setVisibility(View.GONE);
            updateVebViewUi(holderDtail, View.GONE, View.VISIBLE);
            return;
        }
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Uses the same 500 × 750 px thresholds as the deal page, but small screens get a 90
        // percent initial scale and all others get 200.
        if (mScreenWidth <= 500 && mScreenHeight <= 750) {
            mGroupBuyDetailWeb.setInitialScale(90);
        } else {
            mGroupBuyDetailWeb.setInitialScale(200);
        }
        mGroupBuyDetailWeb.loadUrl(DetailURl);
    }

    private void setWebViewSettings(WebView webView) {
        // 改变代码来控制页面的布局，单列布局 将所有的内容排列在一列中。可以适应屏幕的内容的排放，没有水平滚动条。
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 缩小内容以适应屏幕宽度
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setFocusableInTouchMode(false);
        webView.setFocusable(false);
        webView.setBackgroundColor(0); // 设置背景色

        // 设置响应事件
        webView.setWebViewClient(new WebViewClient() {
            // Read once when the client is built, so the tag must already be set on the view.
            ViewHolder holder = (ViewHolder) webView.getTag();

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.setVisibility(View.GONE);
                updateVebViewUi(holder, View.GONE, View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Thirty seconds after each page start, a progress of 0 is treated as a stall and
                // reported to mHandler.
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
                // The spinner is hidden on every finish, even if an error has already hidden the
                // view.
                holder.mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    private static class ViewHolder {
        private ProgressBar mProgressBar;
        private TextView mFailText;
    }

    /**
     * The first visibility applies to the spinner and the second to the failure text; each is only
     * set when it differs from the current value.
     */
    private void updateVebViewUi(ViewHolder holder, int ProVisable, int textVisable) {
        if (holder.mProgressBar.getVisibility() != ProVisable) {
            holder.mProgressBar.setVisibility(ProVisable);
        }
        if (holder.mFailText.getVisibility() != textVisable) {
            holder.mFailText.setVisibility(textVisable);
        }
    }

    private void setListener() {
        // Retry reloads the current page and restores the view and spinner that a failure or
        // timeout hid; without a URL it shows the failure text again.
        holderDtail.mFailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGroupBuyDetailWeb.setVisibility(View.VISIBLE);
                updateVebViewUi(holderDtail, View.VISIBLE, View.GONE);
                if (DetailURl == null) {
                    loadingData();
                } else {
                    mGroupBuyDetailWeb.reload();
                }
            }
        });

    }
}

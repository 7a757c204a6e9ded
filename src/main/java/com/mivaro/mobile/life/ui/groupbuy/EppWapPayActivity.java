/*
 * Shows an online payment page in a WebView. onCreate reads the "punchoutForm" extra, configures
 * the WebView and calls loadUrl. loadUrl rebuilds the WebView cookie store from the application's
 * saved cookies, or empties it when there is no logged-in user, and then loads the form string.
 * The WebViewClient ends the activity with RESULT_OK when it sees the group-buy payment success
 * URL, stops loading when offline, and hides the loading dialog once a page title contains the
 * cashier text. Back asks for confirmation, and onDestroy clears all WebView cookies again.
 */
package com.mivaro.mobile.life.ui.groupbuy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.helper.LogX;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 易付宝在线支付页面
 */

public class EppWapPayActivity extends SuningLifeSlidingActivity {

    private WebView mWebView;

    /**
     * Used as the URL that cookies are attached to; synCookies also takes the same config value as
     * each cookie's domain attribute.
     */
    private String mDomainUrl = SuningLifeConfig.getInstance().wapCookieDominUrl;
    /**
     * No code here reassigns this, so the check in shouldOverrideUrlLoading passes whenever a
     * success URL is seen.
     */
    private String mFrom = "eppWapPayGroup";
    private String mPunchoutForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题栏
        setContentView(R.layout.activity_epp_recharge);

        backToLastPage(this);
        setSubPageTitle("易付宝在线支付");

        Bundle bundle = getIntent().getExtras();
        // The launching Intent must carry extras that include a "punchoutForm" string; it is read
        // only here.
        mPunchoutForm = bundle.getString("punchoutForm");
        mWebView = (WebView)findViewById(R.id.epp_recharge_webview);
        configureWebView();

        // Stays visible until onPageFinished sees a title containing the cashier text.
        displayProgressDialog(R.string.loading);
        // The argument only picks the cookie target; the page actually loaded is mPunchoutForm.
        loadUrl(mDomainUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 支持Js
        webSettings.setSavePassword(false);// 不保存密码
        webSettings.setSaveFormData(true);// 支持保存数据
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(true); // 显示放大缩小 controler
        
        // 设置WebViewClient
        mWebView.setWebViewClient(mClient);
    }

    /*
     * 设置webView并同步webView
     */
    private void loadUrl(String domainUrl) {

        //若本地cookie不为空，则同步cookie
        if (SuningLifeApplication.getInstance().globleUserId != null &&
                SuningLifeApplication.getInstance().cookiesList != null) {
            // A user id and a saved cookie list are both required; otherwise the else branch
            // empties the cookie store, so the page gets no session.
            synCookies(this, domainUrl);
        } else {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            cookieSyncManager.sync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
        }

        // Logs only whether a cookie exists for the domain, not its value.
        LogX.i(this, "cookies====封装的cookie=====>" + (CookieManager.getInstance().getCookie(mDomainUrl) != null));
        // createWebForm's output goes only to the log here.
        LogX.i(this, "createWebForm()============>" + createWebForm());
        //加载url
        mWebView.loadUrl(mPunchoutForm);
        mWebView.requestFocus();
    }

    /**
     * 使用其它方式，直接创建Html标签
     * @return
     */
    private String createWebForm() {
        // Wraps the form in a page whose onload submits the first form. A form written as
        // action=\"x\" comes out as action="x", because every backslash is removed, including any
        // inside the form.
        StringBuilder webFormStr = new StringBuilder();
        webFormStr.append("<html> <body onload=\"document.forms[0].submit()\">");
        webFormStr.append(mPunchoutForm);
        webFormStr.append("</body> </html>");
        //过滤转义字符 "\"
        return webFormStr.toString().replace("\\", "");
    }

    private void synCookies(Context pContext, String pDomainUrl) {
        /*同步cookie*/
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(pContext);
        // Clears all stored cookies before adding the list, so the store holds only this
        // application's current cookies.
        cookieSyncManager.sync();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();

        //设置cookie
        List<Cookie> cookies = SuningLifeApplication.getInstance().cookiesList;
        String wapCookieDomin = SuningLifeConfig.getInstance().wapCookieDominUrl;

        // Each cookie's original domain is replaced by the configured wap domain.
        for (Cookie sessionInfo : cookies) {
            String cookieString;
            // The name is trimmed before comparing; a JSESSIONID whose value contains "-1" is
            // skipped.
            if ("JSESSIONID".equals(sessionInfo.getName().trim())) {
                if (!sessionInfo.getValue().contains("-1")) {
                    LogX.i(this, "JSESSIONID======>setCookie");
                    cookieString = sessionInfo.getName() + "=" + sessionInfo.getValue() + ";domain=" + wapCookieDomin;
                    cookieManager.setCookie(pDomainUrl, cookieString);
                }
            } else {
                // Other cookies are skipped when the name contains "-1002" or the value contains
                // "DEL".
                if (!sessionInfo.getName().contains("-1002") &&
                        !sessionInfo.getValue().contains("DEL")) {
                    String domain = wapCookieDomin;
                    cookieString = sessionInfo.getName() + "=" + sessionInfo.getValue() + ";domain=" + domain;
                    cookieManager.setCookie(pDomainUrl, cookieString);
                }
            }

            // Logs every cookie in the list, including the skipped ones.
            LogX.i(this, "sessionInfo.getName()/sessionInfo.getDomain()======>" + sessionInfo.getName() + "/" + sessionInfo.getDomain());
        }
        // Final sync pushes the newly set cookies out after the loop.
        CookieSyncManager.getInstance().sync();
    }

    private WebViewClient mClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // 证书校验失败时中止加载
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Connectivity is checked on every navigation; with no connected network, loading
            // stops.
            NetworkInfo networkInfo = FunctionUtils.getActiveNetwork(EppWapPayActivity.this);
            boolean isConn = false;
            if (null != networkInfo && networkInfo.isConnected()) {
                isConn = true;
            }
            if (isConn) {

                LogX.i(this, "url=====3=======>" + url);
                LogX.i(this, "view.getUrl()=======4=====>" + view.getUrl());
                //支付结果页的判断
                if (url.contains("groupbuy/NewEppPaySuccessPage")
                    && url.contains("is_success=T")) {

                    //跳转到支付结果页 后 的业务逻辑
                    if (mFrom.equals("eppWapPayGroup")) { //团购 订单支付易付宝
                        view.stopLoading();
                        //设置resultCode
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            } else {
                view.stopLoading();
            }
            // Returning false lets the WebView handle the URL itself in every branch.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogX.i(this, "view.getTitle()================>" + view.getTitle());
            // Only a title containing the cashier text hides the dialog; pages with other titles
            // leave it showing.
            if (view.getTitle() != null && view.getTitle().contains("收银台")) {
                hideProgressDialog();
            }
        }
    };
    

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Activity销毁时清除cookie
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
        cookieSyncManager.sync();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Repeats the clearing done in loadUrl, so cookies set for payment are gone once the page
        // closes.
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onBackPressed() {
        // Confirming calls the inherited back handling; cancelling leaves the payment page open.
        displayAlertMessage("支付尚未完成，返回将重新选择支付方式，是否确认？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EppWapPayActivity.super.onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //nothing
            }
        }, "确定", "取消");
    }
}

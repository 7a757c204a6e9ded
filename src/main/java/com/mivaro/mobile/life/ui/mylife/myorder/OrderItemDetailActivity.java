/*
 * Shows a product title and two HTML fragments, the description and the tips, passed as intent
 * extras into two WebViews. The screen closes before layout when both fragments are empty.
 */
package com.mivaro.mobile.life.ui.mylife.myorder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;

public class OrderItemDetailActivity extends SuningLifeSlidingActivity {
    
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_TIPS = "tips";
    public static final String PARAM_DESC = "description";
    
    private TextView tvPdtName;
    
    private String tips;
    private String title;
    private String description;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before the layout is set, so an invalid launch closes without
        // building any views.
        initData(getIntent().getExtras());
        // One non-empty fragment is enough to show the screen.
        if (TextUtils.isEmpty(tips) && TextUtils.isEmpty(description)) {
            quitClose(getString(R.string.invalidArgument));
            return;
        }
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_item_detail);
        setSubPageTitle(R.string.myorder_orderItemDetail);
        initView();
    }
    
    private void initData(Bundle bundle) {
        tips = bundle.getString(PARAM_TIPS);
        description = bundle.getString(PARAM_DESC);
        title = bundle.getString(PARAM_TITLE);
    }
    
    private void initView() {
        backToLastPage(this);
        tvPdtName = (TextView)findViewById(R.id.tvPdtName);
        tvPdtName.setText(title);
        WebView wvContent = (WebView)findViewById(R.id.wvDescription);
        WebView wvTips = (WebView)findViewById(R.id.wvTips);

        // SINGLE_COLUMN lays the content out in one column sized to the screen width.
        wvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wvTips.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wvContent.getSettings().setDefaultTextEncodingName("utf-8");
        // The content is loaded as UTF-8 HTML with no base URL, so relative links and resources in
        // the fragment have nothing to resolve against.
        wvContent.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
        wvTips.getSettings().setDefaultTextEncodingName("utf-8");
        wvTips.loadDataWithBaseURL(null, tips, "text/html", "utf-8", null);
    }

}

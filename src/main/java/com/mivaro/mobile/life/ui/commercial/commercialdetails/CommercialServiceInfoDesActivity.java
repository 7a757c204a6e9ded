/*
 * Loads the description page of one service into a WebView. onCreate sets the layout, page title
 * and back handling, then initComponent reads serviceInfoId from the intent and builds the URL.
 */
package com.mivaro.mobile.life.ui.commercial.commercialdetails;

import android.os.Bundle;
import android.webkit.WebView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.config.SuningLifeConfig;

public class CommercialServiceInfoDesActivity extends SuningLifeSlidingActivity {
	private String mServiceInfoId;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_commercial_service_des);
		setSubPageTitle("服务介绍");
		backToLastPage(this);
		initComponent();
	}
	
	public void initComponent(){
		mServiceInfoId = getIntent().getStringExtra("serviceInfoId");
		webView=(WebView)findViewById(R.id.wvServiceDes);
		// The URL is the configured HTTP prefix plus the serviceInfo path, with the id as the
		// serviceInfoId query value.
		webView.loadUrl(SuningLifeConfig.getInstance().httpPrefix+"serviceInfo/getServiceInfoDesc.json?serviceInfoId="+mServiceInfoId);
	}
	
}

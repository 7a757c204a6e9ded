/*
 * Shows the detail page of one service item: a header with its name, picture and total score, a
 * list of its reviews, and a web view with its description. onCreate binds the views, wires the
 * clicks and the scroll listener, and creates the adapter. It then asks
 * CommercialGetServiceInfoDetailProfessor for data, using the serviceInfoId taken from the intent.
 * The answer comes back as a message to mHandler, which on success swaps in the new list and fills
 * the page through requestSuccess. The header strings come from fields that only
 * setServiceInfoDetailTop writes.
 */
package com.mivaro.mobile.life.ui.commercial.commercialdetails;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.logical.commercial.CommercialGetServiceInfoDetailProfessor;
import com.mivaro.mobile.life.models.commercial.CommercialServiceBean;
import com.mivaro.mobile.life.models.commercial.CommercialServiceInfoDetailBean;
import com.mivaro.mobile.life.ui.commercial.adapter.CommercialServiceInfoDetailAdapter;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.widget.AdvancedScrollView;

import java.util.ArrayList;

public class GetServiceInfoDetailActivity extends SuningLifeSlidingActivity {

	/**
	 * Replaced in initComponent by the intent extra, and becomes null when the caller passed none.
	 */
	private String serviceInfoId = "";// 服务项目编号
	private TextView tvServiceInfoName; // 服务项目名称
	private ImageView ivServiceInfoURL; // 服务项目图片
	private RatingBar rbTotalScore; // 总评星星
	private RatingBar rbTotalScore1; // 置顶的总评星星
	private Button addCommentBtn; // 跳转到添加评论页面
	private RelativeLayout mRlCommentTotal01; // 隐藏部分的信息(第一条总评信息)
	private RelativeLayout mRlCommentTotal02; // 隐藏部分的信息(第二条总评信息)
	private RelativeLayout mRlServiceInfoPhoto;	// 服务项目图片的大标签
	private Button btnServiceComment;
	private Button btnServiceDes;
	private RelativeLayout rlAddServiceComment;
	private WebView webViewServiceDes;

	private ListView lvServiceInfoDetail;

	 private CommercialGetServiceInfoDetailProfessor mCommercialGetServiceInfoDetailProfessor;
	 /**
	  * Starts empty so the adapter has a list before any data arrives; the success message
	  * replaces the whole object instead of filling it.
	  */
	 private ArrayList<CommercialServiceInfoDetailBean> mServiceInfoList = new ArrayList<CommercialServiceInfoDetailBean>();
	 private CommercialServiceInfoDetailAdapter mCommercialServiceInfoDetailAdapter;
	 private ImageAsyncWorker mImageLoading; // 加载图片
	 private ArrayList<CommercialServiceBean> mImageGroupList;	// 申明店铺图片数组
	 private String mServiceInfoName, mServiceInfoURL, mTotalScore;
	 /**
	  * When it equals "1", the description button shows a toast before switching views.
	  */
	 private String isServiceinfoDescExist; //是否有服务介绍
	
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_commercial_get_serviceinfo_detail);
		 setSubPageTitle("服务详情");
		 backToLastPage(this);
		 displayProgressDialog("加载服务详情...");
		 // Must run first, because setClickAction, setScrollView and setAdapter all use the views
		 // it looks up.
		 initComponent();
		 setClickAction();
		 setScrollView();
		 setAdapter();
		 // Sent last, so a success message always finds the adapter already created by setAdapter.
		 sendProfessor();
	}
	 
	/**
	 * 初始化
	 */
	public void initComponent() {
		mImageLoading = new ImageAsyncWorker(this);
		mImageLoading.setLoadingImage(R.drawable.product_loading);
		serviceInfoId = getIntent().getStringExtra("serviceInfoId");
		// Kept only to be forwarded to AddServiceCommentActivity when the add-comment button is
		// tapped.
		mImageGroupList = getIntent().getParcelableArrayListExtra("imageGroupList");
		
		lvServiceInfoDetail = (ListView) findViewById(R.id.lvServiceInfoDetail1);
		tvServiceInfoName = (TextView) findViewById(R.id.tvServiceInfoDetailName);
		ivServiceInfoURL = (ImageView) findViewById(R.id.ivServiceInfoDetail);
		rbTotalScore = (RatingBar) findViewById(R.id.rbServiceInfoTotal);
		rbTotalScore1 = (RatingBar) findViewById(R.id.rbServiceInfoTotal02);
		addCommentBtn = (Button) findViewById(R.id.btn_add_serviceinfo_detail_comment);
		mRlCommentTotal01 = (RelativeLayout) findViewById(R.id.rlComment01);
		mRlCommentTotal02 = (RelativeLayout) findViewById(R.id.rlComment02);
		mRlServiceInfoPhoto = (RelativeLayout) findViewById(R.id.rlServiceInfoPhoto);
		btnServiceComment = (Button)findViewById(R.id.commercialReviewBtn1);
		btnServiceDes = (Button)findViewById(R.id.serviceReviewBtn1);
		rlAddServiceComment = (RelativeLayout)findViewById(R.id.rlAddServiceInfoComment);
		webViewServiceDes = (WebView)findViewById(R.id.wvServiceDes1);
		// The description URL is built from the config prefix plus serviceInfoId, so the id must
		// be read (line above) before this load starts.
		webViewServiceDes.loadUrl(SuningLifeConfig.getInstance().httpPrefix + "serviceInfo/getServiceInfoDesc.json?serviceInfoId=" + serviceInfoId);
		// Runs on the still-empty list and is called again in requestSuccess after the adapter
		// gets data.
		FunctionUtils.setListViewHeightBasedOnChildren(lvServiceInfoDetail);
		
	}

	// 设置服务项目顶部的名称、图片、总评分和是否有服务介绍
	public void setServiceInfoDetailTop(String serviceInfoName,String serviceInfoURL,String totalScore,String isServiceinfoDescExist) { 
		// Only stores the values; nothing on screen changes until requestSuccess runs or the page
		// scrolls.
		mServiceInfoName = serviceInfoName;
		mServiceInfoURL = serviceInfoURL;
		mTotalScore = totalScore;
		this.isServiceinfoDescExist = isServiceinfoDescExist;
	}

	/**
	 * 设置滚动效果
	 */
	public void setScrollView() {
		AdvancedScrollView sv = (AdvancedScrollView) findViewById(R.id.svComment);
		
		final TextView tvGetHeight = (TextView) findViewById(R.id.tvServiceInfoDetailName);
		sv.setOnScrollChangedListener(new AdvancedScrollView.OnScrollChangedListener() {
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// The threshold is the photo block height minus twice the name height. With a 400
				// px photo and a 30 px name it is 340, so scrolling above 340 brings back the
				// first score block and scrolling past it shows the pinned one. At exactly 340
				// neither branch fires. The visibility checks make each swap happen once per
				// crossing.
				if (t < mRlServiceInfoPhoto.getHeight() - tvGetHeight.getHeight() * 2 && mRlCommentTotal01.getVisibility() != View.VISIBLE
						&& mRlCommentTotal02.getVisibility() == View.VISIBLE) {
					mRlCommentTotal01.setVisibility(View.VISIBLE);
					mRlCommentTotal02.setVisibility(View.INVISIBLE);
				}
				if (t > mRlServiceInfoPhoto.getHeight() - tvGetHeight.getHeight() * 2 && mRlCommentTotal01.getVisibility() == View.VISIBLE
						&& mRlCommentTotal02.getVisibility() != View.VISIBLE) {
					mRlCommentTotal01.setVisibility(View.INVISIBLE);
					// A missing or empty score shows five stars; a non-numeric score would make
					// Float.parseFloat throw NumberFormatException.
					if ("".equals(mTotalScore) || mTotalScore == null) {
						rbTotalScore1.setRating(5);
					} else {
						rbTotalScore1.setRating(Float.parseFloat(mTotalScore));
					}
					mRlCommentTotal02.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 *	设置适配器 
	 */
	public void setAdapter() {
		// The adapter is built over the current, still-empty list object; later data reaches it
		// only through setServiceInfoList.
		mCommercialServiceInfoDetailAdapter = new CommercialServiceInfoDetailAdapter(GetServiceInfoDetailActivity.this,mServiceInfoList);
		lvServiceInfoDetail.setAdapter(mCommercialServiceInfoDetailAdapter);
	}

	/**
	 * 发送点评请求	
	 */
	public void sendProfessor() {
		mCommercialGetServiceInfoDetailProfessor = new CommercialGetServiceInfoDetailProfessor(mHandler, this);
		mCommercialGetServiceInfoDetailProfessor.sendRequest(serviceInfoId);
	}

	/**
	 * 设置所有的点击事件
	 */
	public void setClickAction() {
		addCommentBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("serviceInfoId", serviceInfoId); // 需要传进这个 serviceInfoId
				intent.putParcelableArrayListExtra("imageGroupList", mImageGroupList);
				intent.setClass(GetServiceInfoDetailActivity.this, AddServiceCommentActivity.class);
				FunctionUtils.checkForLogin(GetServiceInfoDetailActivity.this, intent,AddServiceCommentActivity.class);
			}

		});
		
		btnServiceComment.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Comment tab: the review list and the add-comment row are shown and the
				// description is hidden; the description tab below reverses this.
				lvServiceInfoDetail.setVisibility(View.VISIBLE);
				rlAddServiceComment.setVisibility(View.VISIBLE);
				webViewServiceDes.setVisibility(View.GONE);
				
				setBtnColor01();
			}
		});
		btnServiceDes.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// The toast is only a notice: the description view is shown either way.
				if("1".equals(isServiceinfoDescExist)){
					displayToastLong("无服务介绍......");
				}
				lvServiceInfoDetail.setVisibility(View.GONE);
				rlAddServiceComment.setVisibility(View.GONE);
				webViewServiceDes.setVisibility(View.VISIBLE);
				
				setBtnColor02();
			}
		});
	}

	/*
	 * 设置查看评论Btn和查看服务详情的颜色
	 */
	public void setBtnColor01(){
		btnServiceComment.setBackgroundColor(0xFFFF8000);
		btnServiceComment.setTextColor(0xFF000000);
		// 0xEEEEEE has no alpha byte, so as an ARGB int it is fully transparent, while the other
		// colours here carry 0xFF alpha.
		btnServiceDes.setBackgroundColor(0xEEEEEE);
		btnServiceDes.setTextColor(0xFF888888);
	}

	/*
	 * 设置查看评论Btn和查看服务详情的颜色
	 */
	public void setBtnColor02(){
		btnServiceComment.setBackgroundColor(0xEEEEEE);
		btnServiceComment.setTextColor(0xFF888888);
		btnServiceDes.setBackgroundColor(0xFFFF8000);
		btnServiceDes.setTextColor(0xFF000000);
	}
	
	/**
	 * 设定成功的数据
	 */
	public void requestSuccess() {
		tvServiceInfoName.setText(mServiceInfoName);
		// Same rule as the pinned bar: null or empty gives five stars, otherwise the string is
		// parsed as a float.
		if ("".equals(mTotalScore) || mTotalScore == null) {
			rbTotalScore.setRating(5);		
		}else {
			rbTotalScore.setRating(Float.parseFloat(mTotalScore));		
		}
		rbTotalScore.setVisibility(View.VISIBLE);

		mImageLoading.loadImage(mServiceInfoURL, ivServiceInfoURL);

		// The adapter still holds the list it was built with, so the new list object from the
		// handler has to be handed over before notifying.
		mCommercialServiceInfoDetailAdapter.setServiceInfoList(mServiceInfoList);
		mCommercialServiceInfoDetailAdapter.notifyDataSetChanged();
		FunctionUtils.setListViewHeightBasedOnChildren(lvServiceInfoDetail);
	}

	
	/**
	 * Handler相应器
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 5122 and 5123 hide the progress dialog and show msg.obj as a toast.
			// 5121 hides it as well.
			case SuningLifeHandleMessage.MSG_SERVICE_INFO_DETAIL_FAIL:
				hideProgressDialog();
				GetServiceInfoDetailActivity.this.displayToastLong((String) msg.obj);
				break;
			case SuningLifeHandleMessage.MSG_SERVICE_INFO_DETAIL_ERROR:
				hideProgressDialog();
				GetServiceInfoDetailActivity.this.displayToastLong( (String) msg.obj);
				break;
			case SuningLifeHandleMessage.MSG_SERVICE_INFO_DETAIL_SUCCESS:
				hideProgressDialog();
				// Unchecked cast: msg.obj must be an ArrayList of CommercialServiceInfoDetailBean,
				// or a ClassCastException appears when the list is used.
				mServiceInfoList = (ArrayList<CommercialServiceInfoDetailBean>) msg.obj;
				requestSuccess();
				break;
			}
		}
	};

}

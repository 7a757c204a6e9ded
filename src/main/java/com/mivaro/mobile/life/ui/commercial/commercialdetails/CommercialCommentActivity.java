/*
 * Shows a paged list of comments for the shop whose id arrives as the "branchId" extra, and offers
 * a button to add one. CommercialCommentAdapter fetches pages of PAGE_SIZE items and also serves
 * as the list's scroll listener. The image groups and comment dimensions received as extras are
 * only passed on to AddCommercialCommentActivity.
 */
package com.mivaro.mobile.life.ui.commercial.commercialdetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.logical.commercial.CommercialGetComInfoProfessor;
import com.mivaro.mobile.life.models.commercial.CommercialCommentBean;
import com.mivaro.mobile.life.models.commercial.CommercialComtDimensionsBean;
import com.mivaro.mobile.life.models.commercial.CommercialImageGroupBean;
import com.mivaro.mobile.life.ui.commercial.adapter.CommercialCommentAdapter;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.utils.FunctionUtils;

import java.util.ArrayList;

/**
 * @Description:商铺点评列表 

 */
public class CommercialCommentActivity extends SuningLifeSlidingActivity {
	/**
	 * Page size is passed to the adapter as a string, so each request asks for 5 comments.
	 */
	private static final String PAGE_SIZE = "5";
	private String mBranchId;
	private CommercialCommentAdapter mCommercialCommentAdapter;
	private ArrayList<CommercialCommentBean> mCommentList;
	private CommercialGetComInfoProfessor mCommercialGetComInfoProfessor;
	private ListView lvCommercialComment;
	public Button	addCommercialCommentBtn;
	public ArrayList<CommercialImageGroupBean> mImageGroupList;
	public ArrayList<CommercialComtDimensionsBean> mCommercialComtDimensionsBeans;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_commercial_comment);
		setSubPageTitle("商铺点评");
		backToLastPage(this);
		initComponent();
		setOnClickAction();
		initListData();
	}
	public void initComponent()
	{
		mBranchId = getIntent().getStringExtra("branchId");
		// Missing extras leave these lists null, and they are forwarded unchanged.
		mImageGroupList = getIntent().getParcelableArrayListExtra("imageGroupList");
		mCommercialComtDimensionsBeans = getIntent().getParcelableArrayListExtra("comtDimensions");
		addCommercialCommentBtn = (Button)findViewById(R.id.btn_add_service_comment);
		lvCommercialComment = (ListView)findViewById(R.id.lvCommercialComment);
	}
	@SuppressWarnings("unchecked")
	public void initListData()
	{
		mCommercialCommentAdapter = new CommercialCommentAdapter(lvCommercialComment,CommercialCommentActivity.this);
		mCommercialCommentAdapter.setSearchParams(mBranchId,PAGE_SIZE);
		updateAdapter(mCommercialCommentAdapter);		
	}
	public void updateAdapter(CompRequestListAdapter adapter) {
		// The adapter and its scroll listener are attached only on the first call; later calls
		// just ask it to load content again.
		if (lvCommercialComment.getAdapter() == null) {
			lvCommercialComment.setAdapter(adapter);
			lvCommercialComment.setOnScrollListener(adapter);
		}
		adapter.loadContent(false);
	}
	public  void setOnClickAction()
	{
		addCommercialCommentBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("branchId", mBranchId);
				intent.putParcelableArrayListExtra( "imageGroupList",  mImageGroupList);
				intent.putParcelableArrayListExtra( "comtDimensions",  mCommercialComtDimensionsBeans);
				intent.setClass(CommercialCommentActivity.this, AddCommercialCommentActivity.class);
				// The intent is handed to FunctionUtils.checkForLogin rather than started
				// directly.
				FunctionUtils.checkForLogin(CommercialCommentActivity.this,intent,AddCommercialCommentActivity.class);
				
			}});
	}

}

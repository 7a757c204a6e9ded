/*
 * Shows a paged list of commercial reviews with expandable text and picture strips. getRequest
 * builds a comment request from the branch id, the page size and the inherited mCurrentPage. The
 * parsed entries come back through getCurrentListData, which turns each one into a
 * CommercialCommentBean with its pictures and appends it to mDataBeanList. getAdapterView then
 * builds one row per bean. setSearchParams must run before the first request, since both
 * getRequest and getPageSize read the values it stores.
 */
package com.mivaro.mobile.life.ui.commercial.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.models.commercial.CommercialCommentBean;
import com.mivaro.mobile.life.models.commercial.CommercialCommentPicBean;
import com.mivaro.mobile.life.request.commercial.CommercialGetComInfoRequest;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.ui.component.ReviewImageLayout;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.life.utils.StringUtil;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;
import com.mivaro.mobile.sdk.network.request.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CommercialCommentAdapter extends CompRequestListAdapter {
	private Context mContext;
	private ImageAsyncWorker mImageLoading;
	private List<CommercialCommentBean> mDataBeanList;
	/**
	 * mCommentPageSize is kept as a string: it goes to the request unchanged and is parsed only in
	 * getPageSize.
	 */
	private String mBranchId,mCommentPageSize;
	/**
	 * Holds only the bean built most recently by the parse loop; each entry overwrites it.
	 */
	private CommercialCommentBean mCommercialCommentBean;
	
	class ViewHolder{
		ImageView iv;
	}
	
	class Holder{
		TextView tvName;
		TextView tvDate;
		TextView tvPrice;
		TextView tvComment;
		RatingBar rbComment;
		ImageView imaDeploy;//评论中的展开收起控制图标
		RelativeLayout rlComment;//评论中的tv所在的layout
		HorizontalScrollView reviewScrollView;//评论图片的scrollView
		ReviewImageLayout reviewLayout;//评论图片的layout
	}

	/**
	 * CommercialCommentAdapter 构造函数
	 * */
	public CommercialCommentAdapter(ListView listview, Context context) {
		super(listview);
		mContext = context;
		mImageLoading = new ImageAsyncWorker(context);
		mImageLoading.setLoadingImage(R.drawable.product_loading);
		mDataBeanList = new ArrayList<CommercialCommentBean>();
	}

	public void setSearchParams(String branchId, String commentPageSize) {
		// Paging is reset before the new branch and size are stored, so the next getRequest uses
		// both new values together.
		resetPage();
		mBranchId = branchId;
		mCommentPageSize = commentPageSize;
	}
	
	public List<CommercialCommentBean> getmDataBeanList() {
		return mDataBeanList;
	}
	
	@Override
	public String getJSONListKeyName() {
		return "commentList";
	}

	@Override
	public Request getRequest() {
		CommercialGetComInfoRequest cdRequest = new CommercialGetComInfoRequest(new DefaultJSONListener(this));
		cdRequest.setParams(mBranchId,mCommentPageSize ,mCurrentPage);
		return cdRequest;
	}

	@Override
	public int getPageSize() {
		// Integer.parseInt throws NumberFormatException when setSearchParams was never called
		// (null) or was given non-numeric text; for example, "10" gives 10.
		return Integer.parseInt(mCommentPageSize);
	}

	@Override
	public View getAdapterView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh row and builds a new Holder for
		// it.
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_commercial_comment, null);
		final Holder holder = new Holder();
		
	      holder.tvName = (TextView)view.findViewById(R.id.tvCommentName);//用户昵称
	      holder.tvPrice = (TextView)view.findViewById(R.id.tvCommentPrice);//人均消费
	      holder.tvDate = (TextView)view.findViewById(R.id.tvCommentDate1);//评论时间
	      holder.tvComment = (TextView)view.findViewById(R.id.tvCommentDeTop);//评论内容
	      holder.rbComment = (RatingBar)view.findViewById(R.id.ratingBarComment1);//评星
	      
	      holder.imaDeploy= (ImageView) view.findViewById(R.id.commercial_comment_content_deploy);//评论中的image展开收起控制图标
	      holder.rlComment = (RelativeLayout)view.findViewById(R.id.rlCommercialCommentShow);//评论中的tv所在的layout
	      holder.reviewScrollView = (HorizontalScrollView)view.findViewById(R.id.reviewScrollView);//评论图片的scrollView
	      holder.reviewLayout = (ReviewImageLayout)view.findViewById(R.id.reviewLayout);//评论图片
	      
	      view.setTag(holder);
	      //评论展开收起的图片，默认是展开
	      holder.imaDeploy.setImageResource(R.drawable.list_comment_show);
	 
		CommercialCommentBean bean = mDataBeanList.get(position);
		
		holder.tvName.setText(bean.userNickName);
		holder.tvDate.setText(bean.commentDttm);
		holder.tvPrice.setText("人均 ¥" + FunctionUtils.formatePrice(bean.averageCost));
		final String s = bean.comtContent;
		// Cleanup order is replaceBlank, then stringFilter for Chinese punctuation, then ToDBC for
		// full-width characters; the result is also what the line estimate below measures.
		final String commentContent = ToDBC(stringFilter(StringUtil.replaceBlank(s)));
		
		// The cast requires mContext to be an Activity; any other Context throws
		// ClassCastException here.
		int screenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();;// 取得屏幕的宽度
		float textWidth = holder.tvComment.getTextSize();// 取得文字的大小
		float textScaleX = holder.tvComment.getTextScaleX();
		// Characters per line are estimated from the text size, not measured. For example, width
		// 1080, scale 1.0 and size 40 give (1080 - 1.0) / 40 = 26.97, truncated to 26.
		int mTotalCount = (int) ((screenWidth - textScaleX) / textWidth);// 每一行的字数
		// Continuing the example, a 60-character comment gives ceil(60 / 26) = 3 lines, so the
		// toggle branch below is taken.
		final int totalLine = (int) Math.ceil((double) commentContent.length() / mTotalCount);// 取得行数
		
		// With at most two estimated lines the toggle icon is hidden and no click listener is set,
		// so the row cannot expand.
		if(totalLine <= 2){
			holder.imaDeploy.setVisibility(View.GONE);
			holder.tvComment.setMaxLines(2);
			holder.tvComment.setText(commentContent);
		}else{
			 holder.imaDeploy.setVisibility(View.VISIBLE);
			 holder.tvComment.setMaxLines(2);
			 holder.tvComment.setText(commentContent);
			 // A click switches between showing totalLine lines with the hide icon and two lines
			 // with the show icon. The state is kept per row in deployState.
			 final boolean[] deployState = {false};
			 holder.rlComment.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View arg0) {
				    	if(!deployState[0]){
				    		holder.tvComment.setMaxLines(totalLine);
				    		holder.tvComment.setText(commentContent);
				    		holder.imaDeploy.setImageResource(R.drawable.list_comment_hide);
				    		deployState[0] = true;
				    	}
				    	else {
				    		holder.tvComment.setMaxLines(2);
				    		holder.tvComment.setText(commentContent);
				    		holder.imaDeploy.setImageResource(R.drawable.list_comment_show);
				    		deployState[0] = false;
				    	}
				     }
				   });
		}
		
		// A null or empty star count shows 5 stars. Otherwise the string is parsed, so "4.5" shows
		// 4.5, and non-numeric text throws NumberFormatException.
		if(!"".equals(bean.totalStarNum)&& bean.totalStarNum != null){
			holder.rbComment.setRating(Float.parseFloat(bean.totalStarNum));
		}else{
			holder.rbComment.setRating(5);
		}
		
	    // The picture strip appears only when the bean has at least one picture, and each such row
	    // gets a new horizontal adapter over that list.
	    if(bean.commentPicBeanList!=null && bean.commentPicBeanList.size()>0){
	    	holder.reviewScrollView.setVisibility(View.VISIBLE);
	    	holder.reviewLayout.setAdapter(new CommercialCommentHorizontalViewAdapter(mContext,bean.commentPicBeanList));
	    }else{
	    	holder.reviewScrollView.setVisibility(View.GONE);
	    }
		return view;
	}

	@Override
	public View getNoDataView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.show_commercialcom_nodata_view, null);
	}

	/**************************************************
	 * 外部获取数据方法
	 ***************************************************/
	/**
	 * 刷新完成
	 * */
	@Override
	public void refreshFinish(boolean flag) {
	}
	
	public boolean getIsRefresh(){
		return false; 
	}
	
	public void setAdapterRefresh(){
	}

	public String getTotalPageKey() {
		return "totalDataCount";
	}

	@Override
	public void getCurrentListData(List<Map<String, JSONDataHolder>> jsonParcel) {
		// Only when mCurrentPage equals 2 is the list cleared, so those results replace older
		// data; any other page appends to it.
		if (mCurrentPage == 2) {
			mDataBeanList.clear();
		}

	    for (Map<String, JSONDataHolder> map1 : jsonParcel) {
	    	 mCommercialCommentBean = new CommercialCommentBean();
	    	 mCommercialCommentBean.commentId = getMapValueByKey(map1, "commentId");
	    	 mCommercialCommentBean.suningUserId = getMapValueByKey(map1, "suningUserId");
	    	 mCommercialCommentBean.userNickName = getMapValueByKey(map1, "userNickName");
	    	 mCommercialCommentBean.topFlag = getMapValueByKey(map1, "topFlag");
	    	 mCommercialCommentBean.comtContent = getMapValueByKey(map1, "comtContent");
	    	 mCommercialCommentBean.averageCost = getMapValueByKey(map1, "averageCost");
	    	 mCommercialCommentBean.totalStarNum = getMapValueByKey(map1, "totalStarNum");
	    	 mCommercialCommentBean.comDimnCont = getMapValueByKey(map1, "comtDimnCont");
	    	 mCommercialCommentBean.commentDttm = getMapValueByKey(map1, "commentDttm");
	    	 mCommercialCommentBean.userAvatarUrl = getMapValueByKey(map1, "userAvatarUrl");
	    	 String url = mCommercialCommentBean.userAvatarUrl;
	    	 List<CommercialCommentPicBean> commentPicBeanList = new ArrayList<CommercialCommentPicBean>();
	    	 //图片部分
	    	 List<Map<String, JSONDataHolder>> imgList = null;
	    	 // When the entry has no "imgs" key, imgList stays null and the picture loop is
	    	 // skipped.
	    	 if (map1.containsKey("imgs"))
	    	 imgList = map1.get("imgs").getList();
	    	 if(imgList != null && imgList.size() > 0){
	    		 for(int i=0;i<imgList.size();i++){
	    			 CommercialCommentPicBean mCommercialCommentPicBean = new CommercialCommentPicBean();
	    			 // A missing imgId, url or desc key becomes an empty string rather than null.
	    			 mCommercialCommentPicBean.imgId = imgList.get(i).containsKey("imgId") ? imgList.get(i).get("imgId").getString() : "";
	    			 String s = imgList.get(i).containsKey("url") ? imgList.get(i).get("url").getString() : "";
	    			 // The raw url is passed through getImageUrl_120_80 before it is stored.
	    			 mCommercialCommentPicBean.url = FunctionUtils.getImageUrl_120_80(s);
	    			 mCommercialCommentPicBean.desc = imgList.get(i).containsKey("desc") ? imgList.get(i).get("desc").getString() : "";
	    			 commentPicBeanList.add(mCommercialCommentPicBean);
	    		 }
	    		 // The cast succeeds because the list was created as an ArrayList. It is assigned
	    		 // only when at least one image was read, so entries without images leave the
	    		 // bean's field unset.
	    		 mCommercialCommentBean.commentPicBeanList = (ArrayList<CommercialCommentPicBean>) commentPicBeanList;
	    	 }
	    	 mDataBeanList.add(mCommercialCommentBean);
	    }
	}
	
	/**
	 * 字符全角转半角
	 * 
	 * @param input
	 * @return
	 */
	public String ToDBC(String input) {
		// Maps the ideographic space (12288) to an ASCII space. Full-width forms 65281–65374 are
		// shifted down by 65248 to ASCII 33–126; for example, full-width 'A' (65313) becomes 65,
		// 'A'. All other characters are kept.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	
	/**
	 * 过滤特殊字符
	 * */
	public static String stringFilter(String str)   {   
		// replaceAll takes a regex, but these patterns contain no metacharacters. The quote pair
		// is removed only when “ and ” are adjacent, and only a double dash is turned into "_".
		String str1 = str.replaceAll("【", "[").replaceAll("】", "]")
		  .replaceAll("！","!").replaceAll("：",":") // 替换中文标号
		  .replaceAll("。",".").replaceAll("——","_")
		  .replaceAll("“”","").replaceAll("；",";"); // 替换中文标号
		  String regEx="[『』]"; // 清除掉特殊字符
		  Pattern p = Pattern.compile(regEx);
		  // The characters 『 and 』 are deleted anywhere in the text, then leading and trailing
		  // whitespace is trimmed.
		  return p.matcher(str1).replaceAll("").trim();
	}
}

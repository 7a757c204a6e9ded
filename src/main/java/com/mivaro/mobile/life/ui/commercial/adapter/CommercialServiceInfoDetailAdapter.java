/*
 * Binds user comments (CommercialServiceInfoDetailBean) to rows that show nickname, date, text and
 * score. The text goes through StringUtil.replaceBlank, then stringFilter, then ToDBC. getView
 * then estimates the line count from the screen width, and rows estimated at more than two lines
 * get a click listener that toggles between two lines and the full estimate. The expanded state
 * lives in each row's Holder. The context must be an Activity, because getView casts it to read
 * the display width.
 */
package com.mivaro.mobile.life.ui.commercial.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.models.commercial.CommercialServiceInfoDetailBean;
import com.mivaro.mobile.life.utils.StringUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommercialServiceInfoDetailAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CommercialServiceInfoDetailBean> listItem;;
	

	
	public CommercialServiceInfoDetailAdapter(Context context,ArrayList<CommercialServiceInfoDetailBean> listitem) {
		this.mContext = context;
		this.listItem = listitem;
	}
	
	/**
	 * Does the same as setListitem: it swaps the reference without requesting a redraw.
	 */
	public void setServiceInfoList(ArrayList<CommercialServiceInfoDetailBean> serviceInfoList) {
		listItem = serviceInfoList;
	}
	public void setListitem(ArrayList<CommercialServiceInfoDetailBean> listitem) {
		this.listItem = listitem;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder mHolder;
		if (convertView == null) {
			// New rows inflate the layout and keep their views in a Holder tag, which recycled
			// rows read back.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_commercial_serviceinfo_detail, null);
			mHolder = new Holder();
			mHolder.tvName = (TextView) convertView.findViewById(R.id.tvUserNickName);
			mHolder.tvDate = (TextView) convertView.findViewById(R.id.tvServiceInfoDttm);
			mHolder.tvComment = (TextView) convertView.findViewById(R.id.tvServiceInfoDeTop);
			mHolder.rbComment = (RatingBar) convertView.findViewById(R.id.rbServiceInfoDetail);
			mHolder.imaDeploy = (ImageView) convertView.findViewById(R.id.commercial_service_info_deploy);
			mHolder.rlList = (RelativeLayout) convertView.findViewById(R.id.rlServiceInfoDetail);
			convertView.setTag(mHolder);
		} else {
			mHolder =(Holder) convertView.getTag();
	}
		mHolder.tvName.setText(listItem.get(position).userNickName);
		// Dates longer than 20 characters are cut to their first 19; one of exactly 20 characters
		// is kept whole. commentDttm must be non-null.
		if(listItem.get(position).commentDttm.length()>20){
			mHolder.tvDate.setText(listItem.get(position).commentDttm.substring(0, 19));
		}else{
			mHolder.tvDate.setText(listItem.get(position).commentDttm);
		}
		
		String content = listItem.get(position).content;
		final String  serviceInfoDetailContent = ToDBC(stringFilter(StringUtil.replaceBlank(content)));
		// Casts mContext to Activity to read the display width in pixels, so a non-Activity
		// context throws ClassCastException.
		final int screenWidth=((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		float StrWidth = mHolder.tvComment.getTextSize();
		// 估算每行可显示的字数及总行数
		final int mTotalCount = (int) (screenWidth/StrWidth);
		final int totalLine = (int) Math.ceil((double) serviceInfoDetailContent.length() / mTotalCount);
		if (totalLine <= 2) {
			mHolder.imaDeploy.setVisibility(View.GONE);
			mHolder.tvComment.setMaxLines(2);// 最大行数2行
			mHolder.tvComment.setText(serviceInfoDetailContent);
			// Clearing the listener removes a toggle left over from a recycled row that held a
			// long comment.
			mHolder.rlList.setOnClickListener(null);
		
		} else {
			mHolder.imaDeploy.setVisibility(View.VISIBLE);
			mHolder.tvComment.setMaxLines(2);// 最大行数2行
			mHolder.tvComment.setText(serviceInfoDetailContent);
			final Holder holder = mHolder;
			// deployed is reset because a recycled Holder may still be marked expanded from its
			// earlier entry.
			holder.deployed = false;
			holder.imaDeploy.setImageResource(R.drawable.list_comment_show);
			mHolder.rlList.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (holder.deployed) {
						holder.tvComment.setMaxLines(2);// 最大行数2行
						holder.tvComment.setText(serviceInfoDetailContent);
						holder.imaDeploy.setImageResource(R.drawable.list_comment_show);
						holder.deployed = false;
						
					} else {
						// Expanding uses the estimated totalLine captured when the row was bound.
						holder.tvComment.setMaxLines(totalLine);
						holder.tvComment.setText(serviceInfoDetailContent);
						holder.imaDeploy.setImageResource(R.drawable.list_comment_hide);		
						holder.deployed = true;
					}
				}
			});
		}
			// itemScore is parsed as a float, so it must hold numeric text.
			mHolder.rbComment.setRating(Float.parseFloat(listItem.get(position).itemScore));
		return convertView;
	}
	


	class Holder
	{
		TextView tvName,tvDate,tvComment;
		RatingBar rbComment;
		ImageView imaDeploy;
		RelativeLayout rlList;
		/**
		 * Per-row expand state, read and flipped only by the click listener.
		 */
		boolean deployed;
	};
	// 全角字符转半角
	public String ToDBC(String input) {  
        char[] c = input.toCharArray();  
       for (int i = 0; i < c.length; i++) {  
           // Character 12288 (the ideographic space) becomes an ordinary space, 32.
           if (c[i] == 12288) {  
          c[i] = (char) 32;  
          continue;  
           }
          // Full-width forms 65281 to 65374 are shifted down by 65248 into ASCII 33 to 126; for
          // example, full-width '!' (65281) becomes '!' (33).
          if (c[i]> 65280&& c[i] < 65375)  
             c[i] = (char) (c[i] - 65248);  
            }  
       return new String(c);  
    } 
	/**
	 * Maps four full-width punctuation marks to their ASCII forms, then removes the two
	 * corner-bracket characters and trims surrounding whitespace; str must be non-null.
	 */
	public String stringFilter(String str){
		String s = str.replaceAll("【", "[").replaceAll("】", "]")
		.replaceAll("！", "!").replaceAll("：", ":");//替换中文标号         
		String regEx = "[『』]"; // 清除掉特殊字符  
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(s);
		return m.replaceAll("").trim();
		
	}
}

/*
 * Lists group-buy order tickets from a string list. The caller passes a mode flag together with
 * the list through setDatas. getView inflates the ticket row once per recycled view and caches its
 * children in a ViewHolder tag. For each row, only the visibility of two containers is set, based
 * on the flag: a single-use ticket block or a multi-use count block.
 */
package com.mivaro.mobile.life.ui.mylife.myorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;

import java.util.List;

/**
 * 团购订单券适配器
 */
public class OrderGroupbuyTicketAdapter extends BaseAdapter {
	
	private List<String> mList;
	private Context mContext;
	/**
	 * The mode flag passed with the list. "0" selects the single-use block and "1" selects the
	 * multi-use block.
	 */
	private String mFlag;
	
	public OrderGroupbuyTicketAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * The list and flag are set together, so every row uses the flag passed with the current list.
	 */
	public void setDatas(List<String> list, String flag){
		mList = list;
		mFlag = flag;
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives 0 rows.
		return mList != null && !mList.isEmpty() ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null && !mList.isEmpty() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_groupbuy_ticket_item, null);
			vh.ticketNum = (TextView) convertView.findViewById(R.id.ticketNum);
			vh.effectiveDate = (TextView) convertView.findViewById(R.id.effectiveDate);
			vh.ticketOneUseLl = (LinearLayout) convertView.findViewById(R.id.ticketOneUseLl);
			vh.ticketState = (TextView) convertView.findViewById(R.id.ticketState);
			
			vh.ticketMoreUseLl = (LinearLayout) convertView.findViewById(R.id.ticketMoreUseLl);
			vh.notUseNum = (TextView) convertView.findViewById(R.id.notUseNum);
			vh.dateOutNum = (TextView) convertView.findViewById(R.id.dateOutNum);
			vh.hasUsedNum = (TextView) convertView.findViewById(R.id.hasUsedNum);
			vh.invalidUseTicket = (TextView) convertView.findViewById(R.id.invalidUseTicket);

			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		
		if(mList != null && !mList.isEmpty() && mList.size() > position){
			// Only "0" and "1" change visibility. Any other flag, including null, leaves both
			// containers as the inflated layout or the recycled row last set them.
			if("0".equals(mFlag)){
				vh.ticketOneUseLl.setVisibility(View.VISIBLE);
				vh.ticketMoreUseLl.setVisibility(View.GONE);
			}else if("1".equals(mFlag)){
				vh.ticketOneUseLl.setVisibility(View.GONE);
				vh.ticketMoreUseLl.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView ticketNum;     //券号
		TextView effectiveDate;  //有效期
		LinearLayout ticketOneUseLl; 
		
		TextView ticketState;   //状态，可退款/已消费/已退款
		LinearLayout ticketMoreUseLl;
		
		TextView notUseNum;   //未消费
		TextView dateOutNum;  //已过期
		TextView hasUsedNum;  //已消费
		TextView invalidUseTicket;  //无效已退款
	}

}

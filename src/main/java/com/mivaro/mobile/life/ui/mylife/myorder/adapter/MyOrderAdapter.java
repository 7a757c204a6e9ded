/*
 * Shows a list of order status labels in a swipe list, one row per string. The caller supplies the
 * list through setDatas, and getView reads it each time the list redraws. getView inflates the
 * order row layout only when no recycled view is given and caches its child views in a ViewHolder
 * stored as the view's tag. Each row's status text gets a color chosen by matching the label
 * against the status constants. Which action buttons appear is then decided from that same
 * displayed text. getView casts its parent to SwipeListView, so the adapter must be attached to
 * one.
 */
package com.mivaro.mobile.life.ui.mylife.myorder.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.mivaro.mobile.life.R;

import java.util.List;

/**
 * 我的订单适配器
 */
public class MyOrderAdapter extends BaseAdapter implements Filterable{
	
	/**
	 * Created on the first getFilter call and returned on every later call.
	 */
	private OrderFilter mFilter;
	/**
	 * Each element is an order status label, compared against the STATUS_ constants.
	 */
	private List<String> mList; 
	private Context mContext;
	/** 等待付款 */
	private static final String STATUS_WAIT_TO_PAY = "等待付款";
	/** 支付完成 */
	private static final String STATUS_PAID = "支付完成";
	/** 订单取消 */
	private static final String STATUS_CANCELED = "订单取消";
	/** 退款中 */
	private static final String STATUS_REFUNDING = "退款中";
	/** 交易关闭 */
	private static final String STATUS_CLOSED = "交易关闭";
	
	/**
	 * The five status colors are read from resources once, in the constructor, so getView does not
	 * look them up for every row.
	 */
	private final int colorWaitToPay;
	private final int colorPaid;
	private final int colorCanceled;
	private final int colorRefunding;
	private final int colorClosed;
	
	public MyOrderAdapter(Context context) {
		mContext = context;
		Resources res = context.getResources();
		colorWaitToPay = res.getColor(R.color.waitToPay);
		colorPaid = res.getColor(R.color.paid);
		colorCanceled = res.getColor(R.color.canceled);
		colorRefunding = res.getColor(R.color.refunding);
		colorClosed = res.getColor(R.color.closed);
	}
	
	/**
	 * Only stores the reference. The list is read again on each getCount and getView, so later
	 * changes to it show up the next time the list redraws.
	 */
	public void setDatas(List<String> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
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
		// A view is inflated and its children looked up only when the list has no recycled row to
		// reuse. Otherwise the holder saved in the tag supplies the cached children.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.myorder_item, null);
			vh.orderNameTxt = (TextView) convertView.findViewById(R.id.orderNameTxt);
			vh.orderNumTxt = (TextView) convertView.findViewById(R.id.orderNumTxt);
			vh.orderPriceTxt = (TextView) convertView.findViewById(R.id.orderPriceTxt);
			vh.orderTimeTxt = (TextView) convertView.findViewById(R.id.orderTimeTxt);
			vh.orderStateTxt = (TextView) convertView.findViewById(R.id.orderStateTxt);
			vh.orderPayRefund = (Button) convertView.findViewById(R.id.btnRefund);
			vh.orderPay = (Button) convertView.findViewById(R.id.btnPay);
			vh.orderCancel = (Button) convertView.findViewById(R.id.btnCancelOrder);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		
		// The size check keeps a position beyond the current list from being read. In that case
		// the row keeps whatever status text it last showed.
		if(mList != null && !mList.isEmpty() && mList.size() > position){
			String orderState = mList.get(position);
			setStatusText(vh.orderStateTxt, orderState);
		}
		
        ((SwipeListView)parent).recycle(convertView, position);
        //退款按钮事件
        vh.orderPayRefund.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        //支付按钮事件
        vh.orderPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        
      //取消按钮事件, 取消订单
        vh.orderCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        
        //当状态为  等待付款的时候 显示两个按钮 取消订单 和 支付订单
        //当状态为  支付完成的时候 显示一个 申请退款 按钮
        //其他状态 不显示
        String str = vh.orderStateTxt.getText().toString();
        // Visibility follows the text just written by setStatusText. The wait-to-pay label shows
        // pay and cancel, the paid label shows only refund, and any other text hides all three.
        // Every branch sets all three buttons, so a recycled row never keeps buttons from its
        // previous order.
        if(str.equals("等待付款")){
        	vh.orderPayRefund.setVisibility(View.GONE);
        	vh.orderPay.setVisibility(View.VISIBLE);
        	vh.orderCancel.setVisibility(View.VISIBLE);
        }else if(str.equals("支付完成")){
        	vh.orderPayRefund.setVisibility(View.VISIBLE);
        	vh.orderPay.setVisibility(View.GONE);
        	vh.orderCancel.setVisibility(View.GONE);
        }else{
        	vh.orderPayRefund.setVisibility(View.GONE);
        	vh.orderPay.setVisibility(View.GONE);
        	vh.orderCancel.setVisibility(View.GONE);
        }
			
		return convertView;
	}
	
	/**
	 * state must not be null, since equals is called on it. A label that matches none of the five
	 * constants keeps txtColor at its initial 0. For example, the refunding label picks
	 * colorRefunding.
	 */
	private void setStatusText(TextView textView, String state){
		/** 订单状态字体颜色值 */
		int txtColor = 0;
		if (state.equals(STATUS_WAIT_TO_PAY)) {
			// 等待付款
			txtColor = colorWaitToPay;
		} else if (state.equals(STATUS_PAID)) {
			// 支付完成
			txtColor = colorPaid;
		} else if (state.equals(STATUS_CANCELED)) {
			// 订单取消
			txtColor = colorCanceled;
		} else if (state.equals(STATUS_REFUNDING)) {
			// 退款中
			txtColor = colorRefunding;
		} else if (state.equals(STATUS_CLOSED)) {
			// 交易关闭
			txtColor = colorClosed;
		}
		textView.setTextColor(txtColor);
		textView.setText(state);
	}
	
	private final class OrderFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			return null;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			
		}
	}
	
	@Override
	public Filter getFilter() {
		
		// Lazy creation means repeated getFilter calls share one OrderFilter instance.
		if (mFilter == null) {
			mFilter = new OrderFilter();
		}
		
		return mFilter;
	}
	
	/**
	 * Holds the row's child views so a recycled row is bound without repeating findViewById.
	 */
	private static final class ViewHolder {
		/** 订单名称 */
		TextView orderNameTxt;
		/** 订单号 */
		TextView orderNumTxt;
		/** 订单金额 */
		TextView orderPriceTxt;
		/** 下单时间 */
		TextView orderTimeTxt;
		/** 订单状态 */
		TextView orderStateTxt;
		/** 订单申请退款按钮 */
		Button orderPayRefund;
		/** 订单支付按钮 */
		Button orderPay;
		/** 订单取消按钮 */
		Button orderCancel;
	}
}

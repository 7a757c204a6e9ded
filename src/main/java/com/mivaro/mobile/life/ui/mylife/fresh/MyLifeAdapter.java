/*
 * Adapter for the "my life" list, where each String item is the unpaid-order count or a status
 * marker: "-1" means loading, "-2" means the fetch failed, and any other value is shown as the
 * count. Each row inflates list_mylife and caches its views in a ViewHolder through the view tag.
 * The voucher, order and review entries each open their screen through
 * FunctionUtils.checkForLogin. setDatas replaces the list and refreshes the view.
 */
package com.mivaro.mobile.life.ui.mylife.fresh;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.ui.mylife.MyReviewActivity;
import com.mivaro.mobile.life.ui.mylife.MyVoucherActivity;
import com.mivaro.mobile.life.ui.mylife.myorder.MyOrderActivity;
import com.mivaro.mobile.life.utils.FunctionUtils;

import java.util.List;

/**
 * 我的生活数据适配器
 */
public class MyLifeAdapter extends BaseAdapter
{
    
    private Context mContext;
    
    private List<String> mList;
    
    public MyLifeAdapter(Context context)
    {
        mContext = context;
    }
    
    /**
     * 设置数据集合
     * 
     * @param list 待设置数据集合
     */
    public void setDatas(List<String> list)
    {
        mList = list;
        notifyDataSetChanged();
    }
    
    public int getCount()
    {
        // A null or empty list reports zero rows, so getView is not called before data arrives.
        return (null == mList || mList.isEmpty()) ? 0 : mList.size();
    }
    
    public Object getItem(int position)
    {
        // Returns null when there is no data; otherwise the position must be within the list.
        return (null == mList || mList.isEmpty()) ? null : mList.get(position);
    }
    
    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so inflating and view lookups
        // happen only for new rows.
        if (null == convertView)
        {
            holder = new ViewHolder();
            convertView =
                    LayoutInflater.from(mContext).inflate(R.layout.list_mylife, null);
            holder.tvWaitPayNum =
                    (TextView)convertView.findViewById(R.id.person_center_wait_pay_num);
            holder.rlCard =
                    (RelativeLayout)convertView.findViewById(R.id.persion_center_my_card);
            holder.rlOrder =
                    (RelativeLayout)convertView.findViewById(R.id.persion_center_my_order);
            holder.rlReview =
                    (RelativeLayout)convertView.findViewById(R.id.persion_center_my_review);
            holder.llWaitPay =
                    (LinearLayout)convertView.findViewById(R.id.persion_center_wait_pay);
            holder.waitPayLoading =
                    (TextView)convertView.findViewById(R.id.waitPayLoading);
            holder.ivWaitArrow =
                (ImageView)convertView.findViewById(R.id.persion_center_my_order_arrow);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
            
        }
        
        // 我的礼券
        holder.rlCard.setOnClickListener(new View.OnClickListener()
        {
            // Listeners are re-attached on every getView, replacing those from the row's previous
            // use.
            public void onClick(View v)
            {
                // Passes a fresh Intent and the target class; which screen opens, and any login
                // prompt, is decided by checkForLogin.
                FunctionUtils.checkForLogin(mContext, new Intent(),
                        MyVoucherActivity.class);
                
            }
            
        });
        
        // 我的订单
        holder.rlOrder.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                FunctionUtils.checkForLogin(mContext, new Intent(),
                        MyOrderActivity.class);
            }
        });
        
        // 我的点评
        holder.rlReview.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                FunctionUtils.checkForLogin(mContext, new Intent(),
                        MyReviewActivity.class);
            }
        });
        
        // 如果有待支付订单，显示，否则，不显示
        String payNum = mList.get(position);
        // 已登录
        if (SuningLifeApplication.getLoginStatus())
        {
            // The click listeners above make the order entry clickable, so setClickable(false) in
            // these branches must come after them to keep the entry inert while the count is
            // unknown.
            if ("-1".equals(payNum))
            {
                holder.llWaitPay.setVisibility(View.GONE);
                holder.waitPayLoading.setVisibility(View.VISIBLE);
                holder.waitPayLoading.setText("获取待付款数量...");
                holder.ivWaitArrow.setVisibility(View.GONE);
                holder.rlOrder.setClickable(false);
            }else if ("-2".equals(payNum))
            {
                holder.llWaitPay.setVisibility(View.GONE);
                holder.waitPayLoading.setVisibility(View.VISIBLE);
                holder.ivWaitArrow.setVisibility(View.GONE);
                holder.waitPayLoading.setText("获取待付款数量失败");
                holder.rlOrder.setClickable(false);
            }
            else {
                // Any value other than the two markers is shown as the count, and only in this
                // case can the order entry be tapped.
                holder.tvWaitPayNum.setText(payNum);
                holder.waitPayLoading.setVisibility(View.GONE);
                holder.llWaitPay.setVisibility(View.VISIBLE);
                holder.ivWaitArrow.setVisibility(View.VISIBLE);
                holder.tvWaitPayNum.setText(payNum);
                holder.rlOrder.setClickable(true);
            }
            
        }
        else
        {
            // When logged out, both the count row and the loading text are hidden.
            holder.llWaitPay.setVisibility(View.GONE);
            holder.waitPayLoading.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    static class ViewHolder
    {
        TextView tvWaitPayNum;// 待付款数
        TextView waitPayLoading;// 待付款加载；
        LinearLayout llWaitPay;// 待付款layout
        RelativeLayout rlCard;// 礼券布局
        RelativeLayout rlOrder;// 订单布局
        RelativeLayout rlReview;// 点评布局
        ImageView ivWaitArrow;// 待付款后面右箭头
    }
    
}

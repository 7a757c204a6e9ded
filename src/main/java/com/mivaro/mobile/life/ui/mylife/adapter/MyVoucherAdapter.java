/*
 * Shows a user's electronic vouchers in a ListView page by page. setParams stores user, status and
 * page size and resets rows and paging; getRequest builds a MyCouponListRequest from those values
 * plus mCurrentPage. getCurrentListData turns each row map into a MyCouponListBean in
 * mDataBeanList, and getView draws image, name, number, expiry date and status. mIsRefresh, shared
 * by setAdapterRefresh, getIsRefresh and refreshFinish, marks whether the current load is a
 * pull-to-refresh. getTotalPageKey names "numberFound" as the count key.
 */
package com.mivaro.mobile.life.ui.mylife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.models.mylife.MyCouponListBean;
import com.mivaro.mobile.life.request.mylife.MyCouponListRequest;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.widgets.RefreshListView;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;
import com.mivaro.mobile.sdk.network.request.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的电子券adapter
 */
public class MyVoucherAdapter extends CompRequestListAdapter
{
    private Context mContext;
    /**
     * Rows drawn by getView, by list position; setParams empties it, and a response at page 2
     * replaces it.
     */
    public List<MyCouponListBean> mDataBeanList;
    /**
     * Non-null only when the ListView given to the constructor is a RefreshListView; refreshFinish
     * checks it before use.
     */
    private RefreshListView mRefreshView;
    private boolean mIsRefresh;
    /**
     * Holds the bean getView drew last; overwritten on every call.
     */
    private MyCouponListBean myCouponListBean;
    /**
     * Replaced by a new worker on each getView call, so it refers only to the row drawn last.
     */
    private ImageAsyncWorker mImageAsyncWorker;
    private String userId;
    private String couponStatus;
    private int pageNumber;
    /**
     * Page size as text for the request; getPageSize parses it, so it must be a decimal integer.
     */
    private String pageSize;
    
    public MyVoucherAdapter(ListView listView, Context context)
    {
        super(listView);
        if (listView instanceof RefreshListView)
        {
            mRefreshView = (RefreshListView) listView;
        }
        mContext = context;
        mDataBeanList = new ArrayList<MyCouponListBean>();
    }
    
    /**
     * Rows and paging are cleared before the new values are stored, so a change of status filter
     * never shows rows from the previous one.
     */
    public void setParams(String userId, String couponStatus ,int pageNumber,String pageSize)
    {
        resetPage();
        mDataBeanList.clear();
        this.userId = userId;
        this.couponStatus = couponStatus;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        final ViewHolder holder;
        // Only a newly inflated row needs lookups; a recycled one gets its ViewHolder back from
        // the tag.
        if (view == null)
        {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_my_voucher, null);
            holder.ivVoucherPicture = (ImageView) view.findViewById(R.id.voucher_picture);
            holder.tvVoucherName = (TextView) view.findViewById(R.id.voucher_name);
            holder.tvVoucherNumber = (TextView) view.findViewById(R.id.voucher_number);
            holder.tvVoucherDate = (TextView) view.findViewById(R.id.vouche_date);
            holder.tvVoucherState = (TextView) view.findViewById(R.id.voucher_state);
            view.setTag(holder);
        } else
        {
            holder = (ViewHolder) view.getTag();
        }
        myCouponListBean = mDataBeanList.get(position);
        // A new worker is made per row and given the placeholder drawable before any load starts.
        mImageAsyncWorker = new ImageAsyncWorker(mContext);
        mImageAsyncWorker.setLoadingImage(R.drawable.product_loading);
        // With a small-image URL the worker loads it into the row's ImageView; with null or empty
        // the placeholder is set directly, so a recycled row does not keep an earlier voucher's
        // picture.
        if (myCouponListBean.simg != null && !myCouponListBean.simg.equals(""))
        {
            mImageAsyncWorker.loadImage(myCouponListBean.simg, holder.ivVoucherPicture);
        }
        else
        {
            holder.ivVoucherPicture.setImageResource(R.drawable.product_loading);
        }
        holder.tvVoucherName.setText(myCouponListBean.couponName);
        holder.tvVoucherNumber.setText(myCouponListBean.couponNo);
        // Keeps only the text before the first space, so a date plus time shows as the date; null
        // or empty clears the label.
        if (myCouponListBean.expireDate != null && !myCouponListBean.expireDate.equals(""))
        {
            holder.tvVoucherDate.setText(myCouponListBean.expireDate.split(" ")[0]);
        }
        else
        {
            holder.tvVoucherDate.setText("");
        }
        // Status "2" shows as unused in orange; "3" expired, "4" used and "9" voided all show in
        // gray. A null or empty status skips the whole block.
        if (myCouponListBean.couponStatus != null && !myCouponListBean.couponStatus.equals(""))
        {
            if (myCouponListBean.couponStatus.equals("2"))
            {
                holder.tvVoucherState.setText("未使用");
                holder.tvVoucherState.setTextColor(view.getResources().getColor(R.color.orange));
            }
            else if (myCouponListBean.couponStatus.equals("3"))
            {
                holder.tvVoucherState.setText("已过期");
                holder.tvVoucherState.setTextColor(view.getResources().getColor(R.color.gray));
            }
            else if (myCouponListBean.couponStatus.equals("4"))
            {
                holder.tvVoucherState.setText("已使用");
                holder.tvVoucherState.setTextColor(view.getResources().getColor(R.color.gray));
            }
            else if (myCouponListBean.couponStatus.equals("9"))
            {
                holder.tvVoucherState.setText("已作废");
                holder.tvVoucherState.setTextColor(view.getResources().getColor(R.color.gray));
            }
        }
        return view;
    }
    
    @Override
    public String getJSONListKeyName()
    {
        return "couponList";
    }
    
    @Override
    public Request getRequest()
    {
        // The listener hands the response back to this adapter; mCurrentPage, kept by the base
        // class, picks the page requested.
        DefaultJSONListener mDefaultJSONListener = new DefaultJSONListener(this);
        MyCouponListRequest request = new MyCouponListRequest(mDefaultJSONListener);
        request.setParams(userId, couponStatus, pageSize, mCurrentPage);
        return request;
    }
    
    @Override
    public int getPageSize()
    {
        // Integer.valueOf throws NumberFormatException for null or non-numeric text, so setParams
        // must run first.
        return Integer.valueOf(pageSize);
    }
    
    
    @Override
    public View getAdapterView(int position, View convertView, ViewGroup parent)
    {
        return getView(position,convertView,parent);
    }


    @Override
    public View getNoDataView(Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.search_groupbuy_nodata_view, null);
        ((TextView) view.findViewById(R.id.tv_search_noresult)).setText("没有找到符合条件的电子券");
        return view;
    }
    
    @Override
    public void getCurrentListData(List<Map<String, JSONDataHolder>> jsonParcel)
    {
        // At page value 2 the rows are cleared first, so that response replaces the list; any
        // other page appends to it.
        if (mCurrentPage == 2)
        {
            mDataBeanList.clear();
        }
        for (Map<String, JSONDataHolder> temp : jsonParcel)
        {
            // Every key is copied as a string, and a key missing from the row leaves its field
            // null; of the three image keys, getView draws only simg.
            MyCouponListBean myCouponListBean = new MyCouponListBean();
            myCouponListBean.couponId = getMapString(temp, "couponId");
            myCouponListBean.couponNo = getMapString(temp, "couponNo");
            myCouponListBean.couponName = getMapString(temp, "couponName");
            myCouponListBean.bimg = getMapString(temp, "bimg");
            myCouponListBean.simg = getMapString(temp, "simg");
            myCouponListBean.limg = getMapString(temp, "limg");
            myCouponListBean.couponStatus = getMapString(temp, "couponStatus");
            myCouponListBean.effectiveDate = getMapString(temp, "effectiveDate");
            myCouponListBean.expireDate = getMapString(temp, "expireDate");
            myCouponListBean.sourceType = getMapString(temp, "sourceType");
            myCouponListBean.numberFound = getMapString(temp, "numberFound");
            mDataBeanList.add(myCouponListBean);
        }
    }
    
    /**
     * Returns the holder's string for key, or null when the map lacks the key.
     */
    private String getMapString(Map<String, JSONDataHolder> map, String key)
    {
        return map.containsKey(key) ? map.get(key).getString() : null;
    }
    
    @Override
    public void refreshFinish(boolean result)
    {
        // Ends the refresh animation only for a refresh started by setAdapterRefresh on a
        // RefreshListView; the flag is always cleared so later loads are not taken for refreshes.
        if (mIsRefresh && mRefreshView != null)
        {
            mRefreshView.onRefreshComplete(result);
        }
        mIsRefresh = false;
    }
    
    @Override
    public boolean getIsRefresh()
    {
        return mIsRefresh;
    }
    
    @Override
    public void setAdapterRefresh()
    {
        // Flags the next load as a refresh and resets paging so it begins again from the first
        // page.
        mIsRefresh = true;
        resetPage();
    }
    
    @Override
    public String getTotalPageKey()
    {
        // The voucher response carries its count under "numberFound", not the "totalDataCount" key
        // used in the coupon list.
        return "numberFound";
    }
    
    /**
     * Holds the row's image and four TextViews; stored as the view tag for reuse.
     */
    static class ViewHolder
    {
        ImageView ivVoucherPicture;
        TextView tvVoucherName;
        TextView tvVoucherNumber;
        TextView tvVoucherDate;
        TextView tvVoucherState;
    }
}

/*
 * Shows a user's coupons in a ListView, one page at a time. setParams stores the query values,
 * empties mDataBeanList and resets paging. getRequest then builds a CouponListRequest from those
 * values plus mCurrentPage, with a DefaultJSONListener bound to this adapter. getCurrentListData
 * turns each returned row map into a CouponListBean, and getView draws a bean's name, end date and
 * status. setAdapterRefresh and refreshFinish share mIsRefresh to start and end a pull-to-refresh;
 * setParams must run before getRequest or getPageSize, which read the stored values.
 */
package com.mivaro.mobile.life.ui.mylife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.models.mylife.CouponListBean;
import com.mivaro.mobile.life.request.mylife.CouponListRequest;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.widgets.RefreshListView;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;
import com.mivaro.mobile.sdk.network.request.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠券adapter
 */
public class MyCouponAdapter extends CompRequestListAdapter
{
    private Context mContext;
    /**
     * Rows drawn by getView, indexed by list position; setParams empties it, and a response
     * handled at page 2 replaces it.
     */
    public List<CouponListBean> mDataBeanList;
    /**
     * Set only when the ListView passed in is a RefreshListView; otherwise it stays null and
     * refreshFinish skips the completion call.
     */
    private RefreshListView mRefreshView;
    private boolean mIsRefresh;
    private String userId;
    private String couponType;
    private String couponStatus;
    /**
     * Kept as text for the request; getPageSize parses it, so it must hold a decimal integer.
     */
    private String pageSize;
    private int pageNumber;
    private List<String> mList;
    /**
     * Holds the bean of the row getView drew last; every call overwrites it.
     */
    private CouponListBean couponListBean;

    public MyCouponAdapter(ListView listView, Context context)
    {
        super(listView);
        if (listView instanceof RefreshListView)
        {
            mRefreshView = (RefreshListView) listView;
        }
        mContext = context;
        mDataBeanList = new ArrayList<CouponListBean>();
    }

    /**
     * A new query drops old rows and the page position first, so results for an earlier type or
     * status never mix with the new ones.
     */
    public void setParams(String userId, String couponType, String couponStatus, int pageNumber ,String pageSize)
    {
        resetPage();
        mDataBeanList.clear();
        this.userId = userId;
        this.couponType = couponType;
        this.couponStatus = couponStatus;
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        final ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so only a freshly inflated row
        // needs the findViewById lookups.
        if (view == null)
        {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_my_coupon, null);
            holder.tvCouponName = (TextView) view.findViewById(R.id.coupon_name);
            holder.tvCouponDate = (TextView) view.findViewById(R.id.coupon_date);
            holder.tvCouponState = (TextView) view.findViewById(R.id.coupon_state);
            view.setTag(holder);
        } else
        {
            holder = (ViewHolder) view.getTag();
        }
        couponListBean = mDataBeanList.get(position);
        holder.tvCouponName.setText(couponListBean.couponName);
        // Only the text before the first space is shown, so a date followed by a time shows just
        // the date; null or empty clears the label so a recycled row shows no stale date.
        if (couponListBean.effectDateEnd != null && !couponListBean.effectDateEnd.equals(""))
        {
            holder.tvCouponDate.setText(couponListBean.effectDateEnd.split(" ")[0]);
        } else
        {
            holder.tvCouponDate.setText("");
        }

        // Status "0" shows as usable in orange and "1" as expired in gray. Any other value shows
        // an empty label.
        if ("0".equals(couponListBean.couponStatus))
        {
            holder.tvCouponState.setText("可使用");
            holder.tvCouponState.setTextColor(view.getResources().getColor(R.color.orange));
        } else if ("1".equals(couponListBean.couponStatus))
        {
            holder.tvCouponState.setText("已过期");
            holder.tvCouponState.setTextColor(view.getResources().getColor(R.color.gray));
        } else
        {
            holder.tvCouponState.setText("");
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
        // The listener routes the parsed response back to this adapter; mCurrentPage, kept by the
        // base class, picks the page requested.
        DefaultJSONListener mDefaultJSONListener = new DefaultJSONListener(this);
        CouponListRequest request = new CouponListRequest(mDefaultJSONListener);
        request.setParams(userId, couponType, couponStatus, pageSize, mCurrentPage);
        return request;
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
        ((TextView) view.findViewById(R.id.tv_search_noresult)).setText("没有找到符合条件的优惠券");
        return view;
    }

    @Override
    public void getCurrentListData(List<Map<String, JSONDataHolder>> jsonParcel)
    {
        // When mCurrentPage is 2 the old rows are cleared before adding, so that response replaces
        // the list; at any other page value the new rows are appended after the existing ones.
        if (mCurrentPage == 2)
        {
            mDataBeanList.clear();
        }
        for (Map<String, JSONDataHolder> temp : jsonParcel)
        {
            // Every field is copied as a string; a key missing from the row map leaves that field
            // null.
            CouponListBean couponListBean = new CouponListBean();
            couponListBean.userId = getMapString(temp, "userId");
            couponListBean.totalDataCount = getMapString(temp, "totalDataCount");
            couponListBean.couponId = getMapString(temp, "couponId");
            couponListBean.couponType = getMapString(temp, "couponType");
            couponListBean.couponNum = getMapString(temp, "couponNum");
            couponListBean.couponName = getMapString(temp, "couponName");
            couponListBean.effectDateStart = getMapString(temp, "effectDateStart");
            couponListBean.effectDateEnd = getMapString(temp, "effectDateEnd");
            couponListBean.ccouponImgUrl = getMapString(temp, "ccouponImgUrl");
            couponListBean.couponStatus = getMapString(temp, "couponStatus");
            mDataBeanList.add(couponListBean);
        }
    }

    /**
     * Returns the holder's string for key, or null when the row map has no such key.
     */
    private String getMapString(Map<String, JSONDataHolder> map, String key)
    {
        return map.containsKey(key) ? map.get(key).getString() : null;
    }

    @Override
    public void refreshFinish(boolean result)
    {
        // The completion call runs only for a load started by setAdapterRefresh on a
        // RefreshListView; the flag is cleared either way so the next load is not taken for a
        // refresh.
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
        // Marks the next load as a refresh and rewinds paging so the reload starts again from the
        // first page.
        mIsRefresh = true;
        resetPage();
    }

    @Override
    public int getPageSize()
    {
        // Integer.valueOf turns "20" into 20 but throws NumberFormatException for null or
        // non-numeric text, so setParams must have stored a number.
        return Integer.valueOf(pageSize);
    }

    @Override
    public String getTotalPageKey()
    {
        return "totalDataCount";
    }

    /**
     * Caches the row's three TextViews and is stored as the view's tag.
     */
    static class ViewHolder
    {
        TextView tvCouponName;
        TextView tvCouponDate;
        TextView tvCouponState;
    }
}

/*
 * Backs a paged coupon search list. setSearchParams stores the criteria and resets paging, and
 * getRequest builds a CouponSearchRequest from them and the inherited page counter, with a
 * DefaultJSONListener wrapping this adapter. getCurrentListData turns each parsed map into a
 * CouponListDataBean in mDataBeanList, and getAdapterView binds those beans to recycled rows,
 * loading cover images through ImageAsyncWorker and reformatting the end date. setSearchParams
 * must run before getRequest or getPageSize, because the page size and sort type are parsed from
 * its strings. The holder and current bean live in fields that each call overwrites.
 */
package com.mivaro.mobile.life.ui.commercial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.models.commercial.CouponListDataBean;
import com.mivaro.mobile.life.request.commercial.CouponSearchRequest;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;
import com.mivaro.mobile.sdk.network.request.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponListAdapter extends CompRequestListAdapter {

    private Context mContext;
    
    /**
     * Shows the product_loading drawable in a row's image view while its cover image is being
     * fetched.
     */
    private ImageAsyncWorker mImageLoading;
    
    /**
     * Overwritten on every bind, so it is only meaningful for the row currently being filled.
     */
    private ViewHolder mViewHolder;
    
    private CouponListDataBean mDataBean;
    
    /**
     * Criteria are kept as strings and passed unchanged to the request, except the sort type,
     * which is shifted on entry.
     */
    private String mCityId, mLatitude, mLongitude, mRadius, mSortType, mPageSize, mKeyWord, mAddressIdA, mAddressIdB, mCatagoryId;

    private List<CouponListDataBean> mDataBeanList;
    
    public CouponListAdapter(ListView listView, Context context) {
        super(listView);
        mContext = context;
        
        mImageLoading = new ImageAsyncWorker(context);
        mImageLoading.setLoadingImage(R.drawable.product_loading);
        
        mDataBeanList = new ArrayList<CouponListDataBean>();
    }

    @Override
    public void refreshFinish(boolean isSuccess) {

    }

    @Override
    public String getTotalPageKey() {
        return "totalDataCount";
    }

    @Override
    public String getJSONListKeyName() {
        return "couponList";
    }
    
    public void setSearchParams(String cityId, String latitude, String longtitude, String radius, String sortType, String pageSize, String keyWord, String addressIdA, String addressIdB, String catogoryId) {
        // Paging is reset first so a new search starts from its first page instead of continuing
        // the previous search's counter.
        resetPage();
        mCityId = cityId;
        mLatitude = latitude;
        mLongitude = longtitude;
        mRadius = radius;
        // The caller's sort index is offset by 6 before it is sent, e.g. "1" becomes "7"; a null
        // or non-numeric value throws NumberFormatException here.
        mSortType = String.valueOf(Integer.parseInt(sortType) + 6);
        mPageSize = pageSize;
        mKeyWord = keyWord;
        mAddressIdA = addressIdA;
        mAddressIdB = addressIdB;
        mCatagoryId = catogoryId;
    }
    
    /**
     * Returns the live list, not a copy, so callers that modify it change what the rows display.
     */
    public List<CouponListDataBean> getmDataBeanList() {
        return mDataBeanList;
    }

    @Override
    public Request getRequest() {
        CouponSearchRequest request = new CouponSearchRequest(new DefaultJSONListener(this));
        request.setParams(mCityId, mLatitude, mLongitude, mRadius, mCurrentPage, mSortType, mPageSize, mKeyWord, mAddressIdA, mAddressIdB, mCatagoryId);
        return request;
    }

    @Override
    public int getPageSize() {
        // Throws NumberFormatException if called before setSearchParams, while mPageSize is still
        // null.
        return Integer.parseInt(mPageSize);
    }

    @Override
    public View getAdapterView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the root layout params declared in list_coupon_item
            // are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_coupon_item, null);
            
            mViewHolder = new ViewHolder();
            mViewHolder.mHeadImage = (ImageView) convertView.findViewById(R.id.coupon_item_coverImage);
            mViewHolder.mCommercialNameText = (TextView) convertView.findViewById(R.id.coupon_item_commercial_name);
            mViewHolder.mCouponNameText = (TextView) convertView.findViewById(R.id.coupon_item_coupon_name);
            mViewHolder.mValidityDateText = (TextView) convertView.findViewById(R.id.coupon_item_validity_date);
            mViewHolder.mDownLoadCountText = (TextView) convertView.findViewById(R.id.coupon_item_count);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mDataBean = mDataBeanList.get(position);
        // A null cover URL skips loading, leaving whatever image the recycled view already held.
        if (mDataBean.branchCoverImgUrl != null) {
            mImageLoading.loadImage(mDataBean.branchCoverImgUrl, mViewHolder.mHeadImage);
        }
        mViewHolder.mCommercialNameText.setText(mDataBean.branchName);
        mViewHolder.mCouponNameText.setText(mDataBean.couponName);
        // The end date is shown in year-month-day form; an unparsable or null date sets null text.
        mViewHolder.mValidityDateText.setText(formatDateFromStr(mDataBean.effectDateEnd));
        mViewHolder.mDownLoadCountText.setText(mDataBean.couponDownloadTimes);
        return convertView;
    }

    @Override
    public View getNoDataView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.search_coupons_nodata_view, null);
    }

    @Override
    public void getCurrentListData(List<Map<String, JSONDataHolder>> jsonParcel) {
        
        // A page value of 2 is treated as the first page's response, so the old rows are dropped;
        // any other value appends, building the list up across loads.
        if (mCurrentPage == 2) { // 第一页数据的请求
            mDataBeanList.clear();
        }
        
        for (Map<String, JSONDataHolder> map : jsonParcel) {
            mDataBean = new CouponListDataBean();
            mDataBean.couponId = getMapValueByKey(map, "couponId");
            mDataBean.couponName = getMapValueByKey(map, "couponName");
            mDataBean.branchId = getMapValueByKey(map, "branchId");
            mDataBean.branchName = getMapValueByKey(map, "branchName");
            mDataBean.couponDownloadTimes = getMapValueByKey(map, "couponDownloadTimes");
            mDataBean.effectDateEnd = getMapValueByKey(map, "effectDateEnd");
            mDataBean.distance = getMapValueByKey(map, "distance");
            mDataBean.latitude = getMapValueByKey(map, "latitude");
            mDataBean.longitude = getMapValueByKey(map, "longitude");
            // The raw URL is passed through getImageUrl_120_80 before storing, so rows load that
            // derived URL rather than the server's value.
            String url = getMapValueByKey(map, "branchCoverImgUrl");
            mDataBean.branchCoverImgUrl = FunctionUtils.getImageUrl_120_80(url);
            mDataBeanList.add(mDataBean);
        }
        
    }

    @Override
    public boolean getIsRefresh() {
        return false;
    }

    @Override
    public void setAdapterRefresh() {

    }
    
    /**
     * Builds a fresh map of the current criteria; the page entry takes mCurrentVisablePage under
     * the key mCurrentPage, whereas getRequest sends mCurrentPage itself.
     */
    public Map<String, String> getMapData() {
        Map<String, String> mapData = new HashMap<String, String>();
        
        mapData.put("cityId", mCityId);
        mapData.put("latitude", mLatitude);
        mapData.put("longitude", mLongitude);
        mapData.put("radius", mRadius);
        mapData.put("sortType", mSortType);
        mapData.put("mCurrentPage", String.valueOf(mCurrentVisablePage));
        mapData.put("pageSize", mPageSize);
        mapData.put("keyWord", mKeyWord);
        mapData.put("addressIdA", mAddressIdA);
        mapData.put("addressIdB", mAddressIdB);
        mapData.put("catagoryId", mCatagoryId);
        
        return mapData;
    }
    
    private class ViewHolder {
        ImageView mHeadImage;
        TextView mCommercialNameText;
        TextView mCouponNameText;
        TextView mValidityDateText;
        TextView mDownLoadCountText;
    }

    /**
     * Keeps the text before the first space, then requires exactly three dash-separated parts:
     * "yyyy-MM-dd HH:mm" becomes "yyyy年MM月dd日", while "yyyy/MM/dd" splits into one part, so the
     * error is logged and null is returned.
     */
    private String formatDateFromStr(String str) {
        String date = null;

        if (str == null) {
            LogX.e(this, "the date is error!");
            return null;
        }
        int spaceIndex = str.indexOf(" ");
        date = spaceIndex < 0 ? str : str.substring(0, spaceIndex);
        String[] dateStrs = date.split("-");
        if (dateStrs.length != 3) {
            LogX.e(this, "the date is error!");
            date = null;
        } else {
            date = dateStrs[0] + "年" + dateStrs[1] + "月" + dateStrs[2] + "日";
        }

        return date;
    }

    
}

/*
 * Drives a paged, pull-to-refresh merchant search list. setSearchParams stores the query and
 * clears old rows, getRequest turns those fields plus the inherited mCurrentPage into a
 * CommercialSearchRequest, and getCurrentListData turns each parsed JSON row into a
 * CommercialListDataBean added to mDataBeanList, which getAdapterView then binds. isUseCache and
 * isSaveResponseData decide from the page number, the refresh flag and the constructor's cache
 * switch whether cached data is read or the response is stored. mIsRefresh is raised by
 * setAdapterRefresh and cleared by refreshFinish, so those checks see it only in between. History
 * banners are posted to the supplied Handler.
 */
package com.mivaro.mobile.life.ui.commercial.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.models.commercial.CommercialListDataBean;
import com.mivaro.mobile.life.request.commercial.CommercialSearchRequest;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.ui.more.MoreAddMerchantActivity;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.life.widgets.RefreshListView;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.bridge.IHttpUseCache;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;
import com.mivaro.mobile.sdk.network.request.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommercialListAdapter extends CompRequestListAdapter implements IHttpUseCache{

    /**
     * 是否是历史数据
     */
    private boolean mIsHistoryData;
    /**
     * 页面大小
     */
    private String mPageSize;
    /**
     * 页面排序
     */
    private String mSortType;
    /**
     * 城市id
     */
    private String mCityId;
    /**
     * 范围
     */
    private String mRadius;
    /**
     * 纬度
     */
    private String mLatitude;
    /**
     * 经度
     */
    private String mLongitude;
    /**
     * 关键字
     */
    private String mKeyWord;
    /**
     * 地址A
     */
    private String mAddressIdA;
    /**
     * 地址B
     */
    private String mAddressIdB;
    /**
     * 目录ID
     */
    private String mCatagoryId;
    /**
     * 是否刷新
     */
    private boolean mIsRefresh;
    /**
     * 是否使用缓存
     */
    private boolean mIsUseCache;
    /**
     * 当前对象数据
     */
    private CommercialListDataBean mDataBean;
    /**
     * 数据保存
     */
    private List<CommercialListDataBean> mDataBeanList;
    /**
     * Set only when the list given to the constructor is a RefreshListView; otherwise it stays
     * null and refreshFinish skips the completion callback.
     */
    private RefreshListView mRefreshView;
    private Context mContext;
    private Handler mHandler;
    /**
     * Shared by every getAdapterView call and reassigned on each one, so it only ever holds the
     * holder of the row being bound at that moment.
     */
    private ViewHolder mViewHolder;
    /**
     * One image loader per adapter, created with the product_loading drawable as its placeholder.
     */
    private ImageAsyncWorker mImageLoading;

    /**
     * The handler may be null; every message send in this class checks mHandler first.
     */
    public CommercialListAdapter(ListView listView, Context context, Handler handler, boolean isUseCache) {
        super(listView);
        if(listView instanceof RefreshListView){
            mRefreshView = (RefreshListView) listView;
        }
        mContext = context;
        mHandler = handler;
        mIsUseCache = isUseCache;
        mImageLoading = new ImageAsyncWorker(context);
        mImageLoading.setLoadingImage(R.drawable.product_loading);
        mDataBeanList = new ArrayList<CommercialListDataBean>();
    }
    /**
     * 设置请求参数
     *
     * @param cityId
     * @param latitude
     * @param longitude
     * @param radius
     * @param sortType
     * @param pageSize
     * @param keyWord
     * @param addressIdA
     * @param addressIdB
     * @param catogoryId
     */
    public void setSearchParams(String cityId, String latitude, String longitude, String radius, String sortType,
                                String pageSize, String keyWord, String addressIdA, String addressIdB, String catogoryId) {
        // Resetting the page and clearing stored rows before saving the new fields makes the next
        // request start the new search on its first page instead of adding to the old results.
        resetPage();
        mDataBeanList.clear();
        mCityId = cityId;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mSortType = sortType;
        mPageSize = pageSize;
        mKeyWord = keyWord;
        mAddressIdA = addressIdA;
        mAddressIdB = addressIdB;
        mCatagoryId = catogoryId;
    }

    /** 返回数据 */
    public List<CommercialListDataBean> getmDataBeanList() {
        // Returns the live list rather than a copy, so callers see rows added later, and their
        // changes alter what the adapter binds.
        return mDataBeanList;
    }
    /*
     * (non-Javadoc)
     * @see com.mivaro.mobile.life.ui.component.CompRequestListAdapter#getJSONListKeyName()
     * 得到数据头对象searchResults
     */
    @Override
    public String getJSONListKeyName() {
        // Name of the JSON array that holds the result rows.
        return "searchResults";
    }
    /*
     * (non-Javadoc)
     * @see com.mivaro.mobile.life.ui.component.CompRequestListAdapter#getTotalPageKey()
     */
    @Override
    public String getTotalPageKey() {
        // Name of the JSON field returned as the total key; the response reports it as
        // numberFound.
        return "numberFound";
    }
    /*
     * (non-Javadoc)
     * @see com.mivaro.mobile.life.ui.component.CompRequestListAdapter#getRequest()
     * 拼装请求
     */
    @Override
    public Request getRequest() {
        // Fields are read when the request is built, so changes from setSearchParams and the
        // current page take effect on the next call. The adapter is passed both wrapped in a
        // DefaultJSONListener and as itself.
        CommercialSearchRequest resquest = new CommercialSearchRequest(new DefaultJSONListener(this), this);
        resquest.setParams(mCityId, mLatitude, mLongitude, mRadius, mCurrentPage, mSortType, mPageSize, mKeyWord,
                mAddressIdA, mAddressIdB, mCatagoryId);
        return resquest;
    }
    /*
     * (non-Javadoc)
     * @see com.mivaro.mobile.life.ui.component.CompRequestListAdapter#getAdapterView(int, android.view.View, android.view.ViewGroup)
     * 拼装list
     */
    @Override
    public View getAdapterView(int position, View convertView, ViewGroup parent) {
        // mDataBean is the same field that getCurrentListData writes; here it is reassigned from
        // the position before any view work.
        mDataBean = mDataBeanList.get(position);
        // New rows inflate the layout once and cache their child views in a holder kept as the
        // view's tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_commercial_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mHeadImage = (ImageView) convertView.findViewById(R.id.commercial_list_tv_coverimage);
            mViewHolder.mNameText = (TextView) convertView.findViewById(R.id.commercial_list_tv_name);
            mViewHolder.mDistanceText = (TextView) convertView.findViewById(R.id.commercial_list_tv_distance);
            mViewHolder.mDistrictText = (TextView) convertView.findViewById(R.id.commercial_list_tv_district);
            mViewHolder.mCategoryAText = (TextView) convertView.findViewById(R.id.commercial_list_tv_categoryA);
            mViewHolder.mCategoryBText = (TextView) convertView.findViewById(R.id.commercial_list_tv_categoryB);
            mViewHolder.mAveragePriceText = (TextView) convertView.findViewById(R.id.commercial_list_tv_price);
            mViewHolder.mCommentRating = (RatingBar) convertView.findViewById(R.id.commercial_list_rb_comment);
            mViewHolder.mRouteText = (TextView) convertView.findViewById(R.id.commercial_list_tv_route);
            mViewHolder.mStopFlag = (ImageView) convertView.findViewById(R.id.commercial_list_iv_stopFlag);
            mViewHolder.mVoucherFlg = (ImageView) convertView.findViewById(R.id.commercial_list_iv_voucherFlg);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // A null URL sets the placeholder explicitly, so a recycled row does not keep the previous
        // merchant's image.
        if(mDataBean.coverImgUrl != null)
        {
            mImageLoading.loadImage(mDataBean.coverImgUrl, mViewHolder.mHeadImage);
        }
        else
        {
            mViewHolder.mHeadImage.setImageResource(R.drawable.product_loading);
        }
        mViewHolder.mNameText.setText(mDataBean.branchName);
        // A null distance or the string "-1" leaves the text empty; any other value is formatted
        // by FunctionUtils.formateDistanceWithM. The empty branch is needed because a recycled row
        // would otherwise show an old distance.
        if(mDataBean.distance != null && !"-1".equals(mDataBean.distance))
        {
            mViewHolder.mDistanceText.setText(FunctionUtils.formateDistanceWithM(mDataBean.distance));
        }
        else
        {
            mViewHolder.mDistanceText.setText("");
        }
        mViewHolder.mDistrictText.setText(mDataBean.districtName);
        mViewHolder.mCategoryAText.setText(mDataBean.categoryNameA);
        mViewHolder.mCategoryBText.setText(mDataBean.categoryNameB);
        mViewHolder.mRouteText.setText(mDataBean.bizDistrictName);
        mViewHolder.mAveragePriceText.setText("￥" + mDataBean.averageCost);
        // totalStarNum is parsed as a float for the rating bar; a non-numeric string throws
        // NumberFormatException.
        mViewHolder.mCommentRating.setRating(Float.valueOf(mDataBean.totalStarNum));
        // Any stopFlag other than the string "0", including null, shows the stop marker.
        if(!"0".equals(mDataBean.stopFlag))
        {
            mViewHolder.mStopFlag.setVisibility(View.VISIBLE);
        } else{
            mViewHolder.mStopFlag.setVisibility(View.GONE);
        }
        // Only the exact string "1" shows the coupon marker; null or any other value hides it.
        if("1".equals(mDataBean.hasCoupon))
        {
            mViewHolder.mVoucherFlg.setVisibility(View.VISIBLE);
        }
        else
        {
            mViewHolder.mVoucherFlg.setVisibility(View.GONE);
        }
        return convertView;
    }

    /*
     * (non-Javadoc)
     * @see com.mivaro.mobile.life.ui.component.CompRequestListAdapter#refreshFinish(boolean)
     */
    @Override
    public void refreshFinish(boolean result) {
        // The list is told the refresh is complete only when a refresh was running and a
        // RefreshListView exists; a successful one also asks the handler to hide the history
        // banner.
        if (mIsRefresh && mRefreshView != null) {
            mRefreshView.onRefreshComplete(result);
            if(result && mHandler != null){
                mHandler.sendEmptyMessage(SuningLifeHandleMessage.MSG_NOT_SHOW_HISTORY);
            }
        }
        // Cleared on every call, whether or not a refresh was running, so later cache checks treat
        // requests as normal paging.
        mIsRefresh = false;
    }
    /*
     * (non-Javadoc)
     * @see com.mivaro.mobile.life.ui.component.CompRequestListAdapter#getIsRefresh()
     */
    @Override
    public boolean getIsRefresh() {
        return mIsRefresh;
    }
    /*
     * (non-Javadoc)
     * @see com.mivaro.mobile.life.ui.component.CompRequestListAdapter#setAdapterRefresh()
     * 重新加载
     */
    @Override
    public void setAdapterRefresh() {
        // Because the flag is raised before resetPage, the reload gets false from isUseCache and,
        // when caching is on, true from isSaveResponseData.
        mIsRefresh = true;
        resetPage();
    }
    /*
     * (non-Javadoc)
     * @see com.mivaro.mobile.life.ui.component.CompRequestListAdapter#getNoDataView(android.content.Context)
     */
    @Override
    public View getNoDataView(Context context) {
            // A new view is inflated on each call; its button click uses the adapter's mContext,
            // not the context argument.
            View view = LayoutInflater.from(context).inflate(R.layout.search_commercial_nodata_view, null);
            Button AddCommercial = (Button) view.findViewById(R.id.btn_add_commercial);
            AddCommercial.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Class<?> cls = MoreAddMerchantActivity.class;
                    Intent intent = new Intent();
                    // Passes the intent and MoreAddMerchantActivity to FunctionUtils.checkForLogin
                    // instead of starting the activity directly.
                    FunctionUtils.checkForLogin(mContext, intent, cls);
                }
            });
        return view;
    }

    @Override
    public void getCurrentListData(List<Map<String, JSONDataHolder>> jsonParcel) {
        // When mCurrentPage equals 2, the stored rows are dropped before adding, so this batch
        // replaces the list rather than extending it.
        if(mCurrentPage == 2)
        {
            mDataBeanList.clear();
        }
        // When mCurrentPage equals 3, the history banner is hidden.
        if(mCurrentPage == 3 && mHandler != null)
        {
            mHandler.sendEmptyMessage(SuningLifeHandleMessage.MSG_NOT_SHOW_HISTORY);
        }
        for(Map<String, JSONDataHolder> map : jsonParcel)
        {
            // A fresh bean for each row; the shared mDataBean field is reused as the loop variable
            // and is left pointing at the last parsed row.
            mDataBean = new CommercialListDataBean();
            mDataBean.totalStarNum= getMapValueByKey(map, "totalStarNum");
            mDataBean.districtName = getMapValueByKey(map, "districtName");
            mDataBean.branchId = getMapValueByKey(map, "branchId");
            mDataBean.averageCost = getMapValueByKey(map, "averageCost");
            mDataBean.branchName = getMapValueByKey(map, "branchName");
            mDataBean.bizDistrictName = getMapValueByKey(map, "bizDistrictName");
            mDataBean.categoryNameA = getMapValueByKey(map, "categoryNameA");
            mDataBean.categoryNameB = getMapValueByKey(map, "categoryNameB");
            String url = getMapValueByKey(map, "coverImgUrl");
            // Only a present cover URL is rewritten through FunctionUtils.getImageUrl_120_80;
            // otherwise coverImgUrl is left unset.
            if(url != null)
            {
                mDataBean.coverImgUrl = FunctionUtils.getImageUrl_120_80(url);
            }
            mDataBean.stopFlag = getMapValueByKey(map, "stopFlag");
            mDataBean.hasCoupon = getMapValueByKey(map, "hasCoupon");
            mDataBean.distance = getMapValueByKey(map, "distance");
            mDataBean.latitude = getMapValueByKey(map, "latitude");
            mDataBean.longitude = getMapValueByKey(map, "longitude");
            mDataBeanList.add(mDataBean);
        }
    }
    /**
     * 是否使用缓存
     */
    @Override
    public boolean isUseCache() {
        // The cache is read only for the first page of a normal load with caching enabled.
        // Example: page 1, no refresh, cache on gives true; the same page during a pull-to-refresh
        // gives false and forces a network fetch.
        return mCurrentPage == 1 && !mIsRefresh && mIsUseCache;
    }
    @Override
    public boolean isSaveResponseData() {
        // The response is stored when caching is on and either a refresh is running, or the page
        // is 2 and the shown data is not history. Example: no refresh, mIsHistoryData true, page 2
        // gives false.
        return (mIsRefresh || (!mIsHistoryData && mCurrentPage == 2)) && mIsUseCache;
    }
    /**
     * 动态设置搜索条件
     * @return
     */
    @Override
    public String[] getSearchParams() {
        // Null coordinates become "0.0" and other null fields become "", so the returned array
        // never holds null.
        String resultLongitude = mLongitude == null ? "0.0" : mLongitude;
        String resultLatitude = mLatitude == null ? "0.0" : mLatitude;
        String resultCityId = mCityId == null ? "" : mCityId;
        String resultCategoryId = mCatagoryId == null ? "" : mCatagoryId;
        String resultSortType = mSortType == null ? "" : mSortType;
        String groupId = "";
        String businessId = "";
        // A non-null radius wins over the address ids. Example: radius "1000" gives a fourth
        // element of "#1000"; with radius null, ids "12" and "34" give "1234", and both null give
        // "".
        if(mRadius != null)
        {
            groupId = "#";
            businessId = mRadius;
        }
        else
        {
            groupId = mAddressIdA == null ? "" : mAddressIdA;
            businessId = mAddressIdB == null ? "" : mAddressIdB;
        }
        // Order is longitude, latitude, city, area, category, sort type.
        return new String[]{resultLongitude, resultLatitude, resultCityId, groupId + businessId, resultCategoryId, resultSortType};
    }
    @Override
    public void setIsHistoryData(boolean isHistoryData, long lastModifyTime) {
        mIsHistoryData = isHistoryData;
        // History data posts MSG_SHOW_HISTORY with a text built from lastModifyTime; anything else
        // posts MSG_NOT_SHOW_HISTORY.
        if(mIsHistoryData && mHandler != null)
        {
            Message message = mHandler.obtainMessage();
            message.what =  SuningLifeHandleMessage.MSG_SHOW_HISTORY;
            message.obj = "历史数据(" + getHistoryDate(lastModifyTime) + "),下拉刷新数据";
            mHandler.sendMessage(message);
        }
        else if(mHandler != null)
        {
            mHandler.sendEmptyMessage(SuningLifeHandleMessage.MSG_NOT_SHOW_HISTORY);
        }
    }
    /**
     * 得到页面大小
     */
    @Override
    public int getPageSize() {
        // mPageSize must already be set by setSearchParams to a numeric string; null or
        // non-numeric text throws NumberFormatException.
        return Integer.parseInt(mPageSize);
    }
    private String getHistoryDate(long lastModifyTime)
    {
        // lastModifyTime is taken as seconds and multiplied by 1000L to get the milliseconds Date
        // expects.
        Date date = new Date(1000L*lastModifyTime);
        // A new formatter is built on each call and uses the device's default locale.
        SimpleDateFormat simpleDateformate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return simpleDateformate.format(date);
    }

    public Map<String, String> getMapData() {
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("cityId", mCityId);
        hashMap.put("latitude", mLatitude);
        hashMap.put("longitude", mLongitude);
        hashMap.put("radius", mRadius);
        // Reports the inherited mCurrentVisablePage under the key "mCurrentPage", not
        // mCurrentPage; null fields are stored as null values.
        hashMap.put("mCurrentPage", String.valueOf(mCurrentVisablePage));
        hashMap.put("pageSize", mPageSize);
        hashMap.put("sortType", mSortType);
        hashMap.put("keyWord", mKeyWord);
        hashMap.put("addressIdA", mAddressIdA);
        hashMap.put("addressIdB", mAddressIdB);
        hashMap.put("catagoryId", mCatagoryId);
        return hashMap;
    }

    /**
     * Caches one row's child views so binding skips repeated findViewById calls.
     */
    private class ViewHolder {
        ImageView mHeadImage;
        TextView mNameText;
        TextView mDistanceText;
        TextView mDistrictText;
        TextView mCategoryAText;
        TextView mCategoryBText;
        TextView mAveragePriceText;
        RatingBar mCommentRating;
        TextView mRouteText;
        ImageView mStopFlag;
        ImageView mVoucherFlg;
    }
}

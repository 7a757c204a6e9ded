/*
 * Drives a paged group-buy product search list. setSearchParams stores the query and resets
 * paging, getRequest builds a request from those fields plus the base class's mCurrentPage, and
 * getCurrentListData turns each parsed item map into a GroupBuyListDataBean in mDataBeanList,
 * which getAdapterView renders row by row. onParseOver also pulls the category and area filter
 * lists out of a response and posts a success or failure message to the supplied Handler.
 * mIsRefresh is set by setAdapterRefresh and cleared by refreshFinish, which is where the
 * RefreshListView is told that loading is done.
 */
package com.mivaro.mobile.life.ui.groupbuy.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.models.groupbuy.GroupBuyListDataBean;
import com.mivaro.mobile.life.request.groupbuy.GroupBuyListRequest;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.life.widgets.RefreshListView;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;
import com.mivaro.mobile.sdk.network.request.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团购模块列表
 */
public class GroupBuyListAdapter extends CompRequestListAdapter {
    /**
     * Scratch field. getAdapterView points it at the row being bound, and getCurrentListData
     * points it at the bean being built.
     */
    private GroupBuyListDataBean mDataBean;
    private Context mContext;
    // 下拉刷新控件
    private RefreshListView mRefreshView;
    /**
     * True from setAdapterRefresh until the next refreshFinish.
     */
    private boolean mIsRefresh;
    private Handler mHandler;
    // 图片云端读取
    private ImageAsyncWorker mImageLoading;
    private List<GroupBuyListDataBean> mDataBeanList;
    /**
     * Scratch holder for the row currently being bound, replaced on every getAdapterView call.
     */
    private ViewHolder mViewHolder;

    // -----传递的参数
    private String mCityId;
    /**
     * All query values are kept as strings. getPageSize parses mPageSize as an int.
     */
    private String mSortType;
    private String mPageSize;
    private String mKeyWord;
    private String mAreaId;
    private String mBusinessId;
    private String mCatagoryId;
    private String mLatlng;
    private String mDistance;
    private static class ViewHolder {
        ImageView mHeadImage; // 商品头像
        TextView mNameText; // 商品名
        TextView mCurrentPriceText; // 当前价格
        TextView mOriginalPriceText; // 初始价格
        TextView mSaleCountText; // 销量
        ImageView mNoBookImage;// 无需预约
        TextView mDistance;// 距离
    }

    /**
     * Refresh completion is reported only when listView is a RefreshListView. Otherwise
     * mRefreshView stays null and refreshFinish skips that call.
     */
    public GroupBuyListAdapter(ListView listView, Context context, Handler handler) {
        super(listView);
        if (listView instanceof RefreshListView) {
            mRefreshView = (RefreshListView) listView;
        }
        mContext = context;
        mHandler = handler;
        mImageLoading = new ImageAsyncWorker(context);
        mImageLoading.setLoadingImage(R.drawable.product_loading);
        mDataBeanList = new ArrayList<GroupBuyListDataBean>();
    }

    /**
     * 传递参数
     *
     */
    public void setSearchParams(String cityId, String sortType, String pageSize, String keyWords,
                                String areaId, String businessId, String catogoryId, String latlng, String distance) {
        // The page is reset and the list emptied before the new values are stored, so the next
        // request starts again from the base class's first page with no old rows.
        resetPage();
        mDataBeanList.clear();
        mCityId = cityId;
        mSortType = sortType;
        mPageSize = pageSize;
        mKeyWord = keyWords;
        mAreaId = areaId;
        mBusinessId = businessId;
        mCatagoryId = catogoryId;
        mLatlng = latlng;
        mDistance = distance;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<GroupBuyListDataBean> getmDataBeanList() {
        return mDataBeanList;
    }

    @Override
    public String getJSONListKeyName() {
        // Names the response key that holds the item array. getTotalPageKey names the
        // "numberFound" count field.
        return "searchResult";
    }

    @Override
    public String getTotalPageKey() {
        return "numberFound";
    }

    @Override
    public Request getRequest() {
        // The request's listener wraps this adapter. The page sent is whatever mCurrentPage holds
        // when getRequest is called.
        GroupBuyListRequest lifeSearchRequest = new GroupBuyListRequest(new DefaultJSONListener(this));
        lifeSearchRequest.setParams(mCityId, mCatagoryId, mAreaId, mBusinessId, mKeyWord,
                mCurrentPage, mSortType, mPageSize, mLatlng, mDistance);
        return lifeSearchRequest;
    }

    @Override
    public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
        // The base class handles the parcel first. The code below only builds the filter message.
        super.onParseOver(jsonParcel);
        Message msg = null;
        if (null != mHandler) {
            // A message is obtained only when a handler exists, and every later use of msg checks
            // for null.
            msg = mHandler.obtainMessage();
        }
        synchronized (this) {
            // Success needs errorCode equal to "0". A null parcel or any other code falls to the
            // FAIL branch.
            if (null != jsonParcel && "0".equals(jsonParcel.get("errorCode").getString())) {
                Map<String, JSONDataHolder> map = new HashMap<String, JSONDataHolder>();
                if (jsonParcel.containsKey("cataList"))
                    map.put("cataList", jsonParcel.get("cataList"));

                if (jsonParcel.containsKey("areaList"))
                    map.put("areaList", jsonParcel.get("areaList"));

                // map is never null here, so this branch is taken exactly when the response had
                // neither cataList nor areaList.
                if (null != map && map.size() == 0) {
                    if (null != msg)
                        msg.what = SuningLifeHandleMessage.MSG_GROUPBUY_FILTER_REQUEST_FAIL;
                } else {
                    // Filter lists are forwarded only while mCurrentPage is 2, the same value
                    // getCurrentListData treats as the first batch. On other pages msg keeps its
                    // default what and carries no obj.
                    if (null != mHandler && mCurrentPage == 2) {
                        if (null != msg) {
                            msg.obj = map;
                            msg.what = SuningLifeHandleMessage.MSG_GROUPBUY_FILTER_REQUEST_SUCCESS;
                        }
                    }
                }
            } else {
                if (null != msg) {
                    msg.what = SuningLifeHandleMessage.MSG_GROUPBUY_FILTER_REQUEST_FAIL;
                }
            }
        }
        // The message is sent whenever a handler exists, including the case where the branches
        // above left what unset.
        if (null != mHandler) {
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public View getAdapterView(int position, View convertView, ViewGroup parent) {
        // Binds by index into mDataBeanList, so position must be below its size.
        mDataBean = mDataBeanList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_groupbuy_goods, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mHeadImage = (ImageView) convertView.findViewById(R.id.item_image_goods);
            mViewHolder.mNameText = (TextView) convertView.findViewById(R.id.groupbuy_tv_goodsname);
            mViewHolder.mOriginalPriceText = (TextView) convertView.findViewById(R.id.groupbuy_tv_goodsoriginalprice);
            mViewHolder.mCurrentPriceText = (TextView) convertView.findViewById(R.id.groupbuy_tv_goodsprice);
            mViewHolder.mSaleCountText = (TextView) convertView.findViewById(R.id.groupbuy_tv_goodssalecount);
            mViewHolder.mNoBookImage = (ImageView) convertView.findViewById(R.id.item_image_nobook);
            mViewHolder.mDistance = (TextView) convertView.findViewById(R.id.groupbuy_tv_distance);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // 需加空判断
        if(mDataBean.coverImgUrl != null){
            mImageLoading.loadImage(mDataBean.coverImgUrl, mViewHolder.mHeadImage);
        } else {
            mViewHolder.mHeadImage.setImageResource(R.drawable.product_loading);
        }
        mViewHolder.mNameText.setText(mDataBean.goodsName);
        mViewHolder.mOriginalPriceText.setText( "￥" + FunctionUtils.formatePrice(mDataBean.originPrice));// 原作价格
        mViewHolder.mCurrentPriceText.setText("￥" + FunctionUtils.formatePrice(mDataBean.presentPrice));
        // 价格超出系数,设置商品价格文字参数
        if ((mDataBean.originPrice.contains(".") && mDataBean.originPrice.indexOf(".") >= 5)
                || (!mDataBean.originPrice.contains(".") && mDataBean.originPrice.length() >= 5)){
            mViewHolder.mOriginalPriceText.setTextSize(9);
        }else{
            mViewHolder.mOriginalPriceText.setTextSize(11);
        }
        // Same rule for the present price with larger sizes: five or more integer digits give
        // 13sp, otherwise 15sp.
        if ((mDataBean.presentPrice.contains(".") && mDataBean.presentPrice.indexOf(".") >= 5)
                || (!mDataBean.presentPrice.contains(".") && mDataBean.presentPrice.length() >= 5)) {
            mViewHolder.mCurrentPriceText.setTextSize(13);
        } else{
            mViewHolder.mCurrentPriceText.setTextSize(15);
        }
        mViewHolder.mSaleCountText.setText(mDataBean.saleCount);
        // Only reserve "0" hides the no-booking badge. Any other value, null included, shows it.
        if ("0".equals(mDataBean.reserve)) {
            mViewHolder.mNoBookImage.setVisibility(View.GONE);
        } else {
            mViewHolder.mNoBookImage.setVisibility(View.VISIBLE);
        }
        // A distance of "0.0", "" or null hides the distance view. The equals calls are made on
        // the literals, so a null distance reaches the last test without failing.
        if (!"0.0".equals(mDataBean.distance) &&
                !"".equals(mDataBean.distance) &&
                null != mDataBean.distance) {
            mViewHolder.mDistance.setText(FunctionUtils.formateDistanceWithKm(mDataBean.distance));
            mViewHolder.mDistance.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.mDistance.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void refreshFinish(boolean hasMoreData) {
        // onRefreshComplete is called only for a refresh started by setAdapterRefresh. The flag is
        // cleared either way.
        if (mIsRefresh && null != mRefreshView) {
            mRefreshView.onRefreshComplete(hasMoreData);
        }
        mIsRefresh = false;
    }

    @Override
    public boolean getIsRefresh() {
        return mIsRefresh;
    }

    @Override
    public void setAdapterRefresh() {
        // Marks the next load as a pull-to-refresh and rewinds paging so it fetches from the
        // start.
        this.mIsRefresh = true;
        resetPage();
    }

    @Override
    public View getNoDataView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.search_groupbuy_nodata_view, null);
    }

    @Override
    public void getCurrentListData(List<Map<String, JSONDataHolder>> jsonParcel) {
        // On the first batch (mCurrentPage 2) the old rows are dropped. Later batches append.
        if (mCurrentPage == 2)
            mDataBeanList.clear();
        for (Map<String, JSONDataHolder> map : jsonParcel) {
            mDataBean = new GroupBuyListDataBean();
            mDataBean.goodId = getMapValueByKey(map, "goodId");
            mDataBean.snProId = getMapValueByKey(map, "snProId");
            mDataBean.goodSrc = getMapValueByKey(map, "goodSrc");
            mDataBean.reserve = getMapValueByKey(map, "reserve");
            mDataBean.goodsName = getMapValueByKey(map, "goodName");
            mDataBean.presentPrice = getMapValueByKey(map, "presentPrice");
            mDataBean.originPrice = getMapValueByKey(map, "originPrice");
            mDataBean.saleCount = getMapValueByKey(map, "saleCount");
            mDataBean.distance = getMapValueByKey(map, "distance");
            // 解析经纬度
            String lb = getMapValueByKey(map, "lb");
            // "lb" holds latitude and longitude joined by a comma. For example, "31.2,121.4" gives
            // latitude "31.2" and longitude "121.4". Without a comma both stay unset, and parts
            // after the second are ignored.
            if (lb != null && lb.contains(",")){
                String[] temp = lb.split(",");
                mDataBean.latitude = temp[0];
                mDataBean.longitude= temp[1];
            }
            mDataBean.coverImgUrl = getMapValueByKey(map, "simg");

            mDataBeanList.add(mDataBean);
        }
    }

    @Override
    public int getPageSize() {
        // Integer.parseInt throws NumberFormatException if mPageSize is null or not numeric, so
        // setSearchParams must first supply a numeric page size.
        return Integer.parseInt(mPageSize);
    }

    /**
     * 得到传递给父亲界面的数据
     */
    public Map<String, String> getMapData() {
        // Exports the current query as strings, plus the base class's mCurrentVisablePage under
        // the key "mCurrentPage".
        Map<String, String> maplist = new HashMap<String, String>();
        maplist.put("cityId", mCityId);
        maplist.put("sortType", mSortType);
        maplist.put("pageSize", mPageSize);
        maplist.put("keyWord", mKeyWord);
        maplist.put("latlng", mLatlng);
        maplist.put("distance", mDistance);
        maplist.put("areaId", mAreaId);
        maplist.put("businessId", mBusinessId);
        maplist.put("catagoryId", mCatagoryId);
        maplist.put("mCurrentPage", String.valueOf(mCurrentVisablePage));
        return maplist;
    }

}

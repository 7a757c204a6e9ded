/*
 * Shows the pictures of one image group as a list with two pictures per row, loading them from the
 * network in pages of mPageSize (12) through CommercialPicListRequest. The base
 * CompRequestListAdapter drives the loading: it builds each call with getRequest using its
 * mCurrentPage, hands each parsed "imgList" page to getCurrentListData, which appends to
 * mImageItem, and asks getAdapterView for rows. The branch id, group id and group name travel in
 * the arguments bundle and are read back in onCreateView. Tapping a picture opens
 * CommercialPicDetailActivity with its URL, description and group name.
 */
package com.mivaro.mobile.life.ui.commercial.commercialdetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.request.commercial.CommercialPicListRequest;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;
import com.mivaro.mobile.sdk.network.request.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommercialPicGroupFragment extends Fragment {
    private String mImgGroupId, mImgGroupName;
    private String mBranchId;
    /**
     * Kept as a string because it goes straight into the request; getPageSize parses it back to
     * 12.
     */
    private String mPageSize = "12";
    /**
     * Created by the ImgGroupAdapter constructor and only appended to afterwards.
     */
    private List<ImageItem> mImageItem;// 网络加载的图片数据
    ImgGroupAdapter mImgGroupAdapter;
    private ImageAsyncWorker mImageLoading;// 提供异步加载图片
    private ListView mLvImgGroup;
    private Activity mActivity;

    /**
     * Empty constructor for the framework to recreate the fragment; the fields are then filled
     * from the arguments in onCreateView.
     */
    public CommercialPicGroupFragment() {
    }

    /**
     * Stores the values both in fields and in the arguments bundle, which is what onCreateView
     * reads.
     */
    public CommercialPicGroupFragment(String branchId, String imgGroupId, String imgGroupName, Activity activity) {
        this.mBranchId = branchId;
        this.mImgGroupId = imgGroupId;
        this.mImgGroupName = imgGroupName;
        this.mActivity = activity;
        Bundle args = new Bundle();
        args.putString("branchId", branchId);
        args.putString("imgGroupId", imgGroupId);
        args.putString("imgGroupName", imgGroupName);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reading from the arguments gives the same values whether this instance came from the
        // four-argument constructor or was recreated with the empty one.
        mBranchId = getArguments().getString("branchId");
        mImgGroupId = getArguments().getString("imgGroupId");
        mImgGroupName = getArguments().getString("imgGroupName");
        // Replaces any activity passed to the constructor with the one currently attached.
        mActivity = getActivity();
        View v = inflater.inflate(R.layout.fragment_commercial_pics_gridview, container, false);
        mLvImgGroup = (ListView) v.findViewById(R.id.lvImageGroup);
        mImgGroupAdapter = new ImgGroupAdapter(mLvImgGroup);
        updateAdapter(mImgGroupAdapter, false);
        return v;
    }

    private void updateAdapter(CompRequestListAdapter adapter, boolean isRefresh) {
        // The adapter and its scroll listener are attached only once; later calls just load
        // content.
        if (mLvImgGroup.getAdapter() == null) {
            mLvImgGroup.setAdapter(adapter);
            mLvImgGroup.setOnScrollListener(adapter);
        }
        adapter.loadContent(false);

    }

    class ImgGroupAdapter extends CompRequestListAdapter {

        public ImgGroupAdapter(ListView listView) {
            super(listView);
            // Constructing the adapter also creates the fragment's image loader and an empty item
            // list, so both exist only after onCreateView has run.
            mImageLoading = new ImageAsyncWorker(getActivity());
            mImageLoading.setLoadingImage(R.drawable.product_loading);// 设置图片载入之前显示默认图片
            mImageItem = new ArrayList<ImageItem>();
            // Set to 2; getAdapterView lays out two items per row.
            this.listRow = 2;
        }

        @Override
        public String getJSONListKeyName() {
            return "imgList";
        }

        @Override
        public Request getRequest() {
            CommercialPicListRequest request = new CommercialPicListRequest(new DefaultJSONListener(this));
            // The page number comes from the base class's mCurrentPage and is passed as a string,
            // like the page size.
            request.setParams(mBranchId, mImgGroupId, mPageSize, "" + mCurrentPage);
            return request;
        }

        @Override
        public int getPageSize() {
            return Integer.parseInt(mPageSize);
        }

        @Override
        public View getAdapterView(final int position, View convertView, ViewGroup parent) {
            // Row r covers items 2r and 2r + 1. For example, row 3 shows items 6 and 7; with 7
            // items loaded only item 6 exists, so the second cell is hidden.
            final int position01 = position * 2, position02 = position * 2 + 1;
            // A new row view and holder are inflated on every call; convertView is not reused.
            ViewHolder viewHolder = new ViewHolder();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_commercial_pics, null);
            viewHolder.ivImage01 = (ImageView) view.findViewById(R.id.imageView1);
            viewHolder.tvDesc01 = (TextView) view.findViewById(R.id.textView1);
            viewHolder.ivImage02 = (ImageView) view.findViewById(R.id.imageView2);
            viewHolder.tvDesc02 = (TextView) view.findViewById(R.id.textView2);
            viewHolder.layout01 = (LinearLayout) view.findViewById(R.id.layout01);
            viewHolder.layout02 = (LinearLayout) view.findViewById(R.id.layout02);
            view.setTag(viewHolder);
            // Each cell is filled only if its item has been loaded; otherwise it is made
            // invisible, which keeps its space in the row.
            if (position01 < mImageItem.size()) {
                // The thumbnail uses the URL rewritten by FunctionUtils.getImageUrl_120_80, while
                // a tap sends the unmodified URL to the detail screen.
                mImageLoading.loadImage(FunctionUtils.getImageUrl_120_80(mImageItem.get(position01).imgUrl), viewHolder.ivImage01);
                viewHolder.tvDesc01.setText(mImageItem.get(position01).imgDescription);
                viewHolder.layout01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, CommercialPicDetailActivity.class);
                        intent.putExtra("imgUrl", mImageItem.get(position01).imgUrl);
                        intent.putExtra("comment", mImageItem.get(position01).imgDescription);
                        intent.putExtra("imgGroupName", mImgGroupName);
                        mActivity.startActivity(intent);
                    }
                });
            } else {
                viewHolder.layout01.setVisibility(View.INVISIBLE);
            }

            if (position02 < mImageItem.size()) {
                mImageLoading.loadImage(FunctionUtils.getImageUrl_120_80(mImageItem.get(position02).imgUrl), viewHolder.ivImage02);
                viewHolder.tvDesc02.setText(mImageItem.get(position02).imgDescription);
                viewHolder.layout02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, CommercialPicDetailActivity.class);
                        intent.putExtra("imgUrl", mImageItem.get(position02).imgUrl);
                        intent.putExtra("comment", mImageItem.get(position02).imgDescription);
                        intent.putExtra("imgGroupName", mImgGroupName);
                        mActivity.startActivity(intent);
                    }
                });
            } else {
                viewHolder.layout02.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        @Override
        public View getNoDataView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.no_data_view_group_pic, null);
            return view;
        }

        @Override
        public void getCurrentListData(List<Map<String, JSONDataHolder>> jsonParcel) {
            // Each record must hold imgId, imgUrl and imgDescription. Items are appended, so
            // mImageItem keeps every page loaded so far, in order.
            for (int i = 0; i < jsonParcel.size(); i++) {// "imgId", "imgUrl", "imgDescription"
                ImageItem it = new ImageItem();
                it.imgId = jsonParcel.get(i).get("imgId").getString();
                it.imgUrl = jsonParcel.get(i).get("imgUrl").getString();
                it.imgDescription = jsonParcel.get(i).get("imgDescription").getString();
                mImageItem.add(it);
            }
        }

        @Override
        public void refreshFinish(boolean isSuccess) {

        }

        @Override
        public boolean getIsRefresh() {
            // Always reports that no refresh is in progress.
            return false;
        }

        @Override
        public void setAdapterRefresh() {
        }

        /**
         * Name of the response field that the base class reads for the total count.
         */
        @Override
        public String getTotalPageKey() {
            return "totalDataCount";
        }
    }

    /**
     * Holds one row's two picture cells; each cell is an image, a description and the layout that
     * receives taps.
     */
    class ViewHolder {
        ImageView ivImage01, ivImage02;
        TextView tvDesc01, tvDesc02;
        LinearLayout layout01, layout02;
    }

    /**
     * One picture record parsed from a response page.
     */
    class ImageItem {
        String imgId;
        String imgUrl;
        String imgDescription;
    }
}

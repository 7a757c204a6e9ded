/*
 * Backs a paged, pull-to-refresh list of user comments for one business area. The
 * CompRequestListAdapter base drives paging: getRequest builds a CommercialReviewRequest from
 * custNum, commentPageSize and the base's mCurrentPage. getCurrentListData then turns each page of
 * the "commentList" array into CommercialReviewBean rows added to mDataBeanList, and getView
 * inflates a row per position with a star rating, collapsible text and an optional image strip.
 * setParams must run before the first request, because getRequest and getPageSize read its values.
 * A refresh starts with setAdapterRefresh and ends with refreshFinish, which notifies the
 * RefreshListView.
 */
package com.mivaro.mobile.life.ui.mylife.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.models.mylife.CommercialReviewBean;
import com.mivaro.mobile.life.models.mylife.ReviewImageBean;
import com.mivaro.mobile.life.request.mylife.CommercialReviewRequest;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.ui.component.ReviewImageLayout;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.life.widgets.RefreshListView;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;
import com.mivaro.mobile.sdk.network.request.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 商圈详情 -- 商圈点评列表界面(商圈点评列表适配器)
 *
 */
public class CommercialReviewAdapter extends CompRequestListAdapter {

    private Context mContext;
    /**
     * True from setAdapterRefresh until the next refreshFinish; only while it is true is the
     * pull-to-refresh header told that the load has ended.
     */
    private boolean mIsRefresh;
    /**
     * Row data in display order; getView reads it by position, and getCurrentListData appends to
     * it or clears it.
     */
    private List<CommercialReviewBean> mDataBeanList;
    private String custNum;
    /**
     * Kept as text and parsed by getPageSize, so it must hold a plain integer such as "10".
     */
    private String commentPageSize;

    private Boolean textDeployStateBoolean = false;

    /**
     * Null when the list passed in is a plain ListView; refreshFinish then has no header to
     * complete.
     */
    private RefreshListView mRefreshView;

    public CommercialReviewAdapter(ListView listView, Context context) {
        super(listView);
        if (listView instanceof RefreshListView) {
            mRefreshView = (RefreshListView) listView;
        }

        mContext = context;
        mDataBeanList = new ArrayList<CommercialReviewBean>();
    }

    public void setParams(String custNum, String commentPageSize) {
        this.custNum = custNum;
        this.commentPageSize = commentPageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row and holder are made on every call, so the collapse state set up below starts
        // fresh each time a row is bound.
        final ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_service_review, null);
        holder.tvServiceReviewName = (TextView) view.findViewById(R.id.service_review_name);
        holder.tvServiceReviewDate = (TextView) view.findViewById(R.id.service_review_date);
        holder.reviewRatingbar = (RatingBar) view.findViewById(R.id.reviewRatingbar);
        holder.contentTxt = (TextView) view.findViewById(R.id.contentTxt);
        // 点击文字部分展开或收起的图片
        holder.deplayImg = (ImageView) view.findViewById(R.id.deplayImg);
        //控制评论部分文字展开或缩起
        holder.contentDeployRl = (RelativeLayout) view.findViewById(R.id.contentDeployRl);
        // 如果有晒图，显示出来，如果没有，使其gone
        holder.reviewScrollView = (HorizontalScrollView) view.findViewById(R.id.reviewScrollView);
        // 横向可滚动布局中装适配器
        holder.reviewLayout = (ReviewImageLayout) view.findViewById(R.id.reviewLayout);

        view.setTag(holder);

        final CommercialReviewBean serviceReviewBean = mDataBeanList.get(position);

        holder.tvServiceReviewName.setText(serviceReviewBean.userNickName);
        holder.tvServiceReviewDate.setText(serviceReviewBean.commentDttm);

        String starNumStr = serviceReviewBean.totalStarNum;

        // A missing star count shows as zero stars, and a value such as "4.5" fills four and a
        // half; non-numeric text makes parseFloat throw NumberFormatException.
        if (serviceReviewBean.totalStarNum == null) {
            starNumStr = "0";
        }
        final float starNum = Float.parseFloat(starNumStr);
        holder.reviewRatingbar.setRating(starNum);

        //评论部分的文字展开或缩起
        String s = serviceReviewBean.comtContent;

        final String comtContent = s;

        holder.contentTxt.setText(comtContent);
        // 方法会启动一个Runnable加入到消息队列中，
        // post处理时UI已经被初始化完毕，所以能够调用getLineCount()方法
        holder.contentTxt.post(new Runnable() {
            @Override
            public void run() {
                // Example: text laid out on 5 lines is cut to 2 with the arrow shown. The first
                // tap sets 5 lines, drops the ellipsis and shows the hide arrow; the second tap
                // returns to 2 lines ending in an ellipsis. Text of 1 or 2 lines gets no listener
                // and no arrow.
                final int totalLine = holder.contentTxt.getLineCount(); //获取当前TextView 的行数

                if (totalLine > 2) {
                    //折叠文本 当文字部分大于2行时，点击文字折叠显示
                    holder.contentTxt.setLines(2);
                    holder.deplayImg.setVisibility(View.VISIBLE);
                    holder.contentTxt.setOnClickListener(new View.OnClickListener() {
                        // Per-row state: true means the text is collapsed, so the next tap expands
                        // it.
                        Boolean flag = true;

                        @Override
                        public void onClick(View view) {
                            if (flag) {
                                flag = false;
                                holder.contentTxt.setLines(totalLine);
                                holder.contentTxt.setEllipsize(null);
                                // flag is false at this point, so this turns single-line mode off
                                // and lets the text wrap over totalLine lines.
                                holder.contentTxt.setSingleLine(flag);
                                holder.deplayImg.setImageResource(R.drawable.list_comment_hide);

                            } else {
                                flag = true;
                                holder.contentTxt.setLines(2);
                                holder.contentTxt.setEllipsize(TextUtils.TruncateAt.END);
                                holder.contentTxt.setLines(2);
                                holder.deplayImg.setImageResource(R.drawable.list_comment_show);
                            }
                        }
                    });
                } else {
                    //正常文本 不折叠
                    holder.deplayImg.setVisibility(View.GONE);
                }
            }
        });
        // The strip is hidden for a null or empty image list; otherwise a new
        // ReviewHorizontalViewAdapter is built for this row's images on each bind.
        if (serviceReviewBean.imgList == null || serviceReviewBean.imgList.isEmpty()) {
            //隐藏
            holder.reviewScrollView.setVisibility(View.GONE);
        } else {
            holder.reviewScrollView.setVisibility(View.VISIBLE);
            ReviewHorizontalViewAdapter adapter = new ReviewHorizontalViewAdapter(mContext, serviceReviewBean.imgList);
            holder.reviewLayout.setAdapter(adapter);
        }

        return view;
    }

    /**
     * ViewHolder
     */
    private class ViewHolder {
        //点评人名字
        TextView tvServiceReviewName;
        //点评时间
        TextView tvServiceReviewDate;
        //点评星级
        RatingBar reviewRatingbar;
        //展开或收起评论内容的布局
        RelativeLayout contentDeployRl;
        //点评内容，文字超过两行，收起按钮显示
        TextView contentTxt;
        //收起放大图案
        ImageView deplayImg;

        HorizontalScrollView reviewScrollView;

        ReviewImageLayout reviewLayout;
    }

    @Override
    public String getJSONListKeyName() {
        // Name of the JSON array in each response whose entries become rows in getCurrentListData.
        return "commentList";
    }

    @Override
    public Request getRequest() {
        DefaultJSONListener mListener = new DefaultJSONListener(this);
        CommercialReviewRequest request = new CommercialReviewRequest(mListener);
        // mCurrentPage is read when the request is built, so each call asks for whichever page the
        // base class has reached.
        request.setParams(custNum, commentPageSize, mCurrentPage);
        return request;
    }

    @Override
    public View getAdapterView(int position, View convertView, ViewGroup parent) {

        return getView(position, convertView, parent);
    }

    @Override
    public void refreshFinish(boolean isSuccess) {
        // The header is completed only for a refresh started through setAdapterRefresh on a
        // RefreshListView; the flag is cleared either way, so a later page load is not reported as
        // a refresh.
        if (mIsRefresh && mRefreshView != null) {
            mRefreshView.onRefreshComplete(isSuccess);
        }
        mIsRefresh = false;
    }

    /**
     * 获取当前是否是下拉刷新状态
     */
    @Override
    public boolean getIsRefresh() {
        return mIsRefresh;
    }

    @Override
    public void setAdapterRefresh() {
        // The flag is set before resetPage so that it is already true when the reset page's data
        // comes back.
        mIsRefresh = true;
        resetPage();
    }

    @Override
    public void getCurrentListData(List<Map<String, JSONDataHolder>> jsonParcel) {
        // When mCurrentPage reads 2 during parsing, existing rows are dropped before this page is
        // added; at any other value the page is appended to what is already there.
        if (mCurrentPage == 2) {
            mDataBeanList.clear();
        }
        for (Map<String, JSONDataHolder> map : jsonParcel) {
            CommercialReviewBean serviceReviewBean = new CommercialReviewBean();
            serviceReviewBean.commentId = getMapValueByKey(map, "commentId");
            // Fields read through getStringInJson are given an empty-string default; the others
            // come from getMapValueByKey.
            serviceReviewBean.suningUserId = FunctionUtils.getStringInJson(map, "suningUserId", "");
            serviceReviewBean.userNickName = FunctionUtils.getStringInJson(map, "userNickName", "");
            serviceReviewBean.userAvatarUrl = FunctionUtils.getStringInJson(map, "userAvatarUrl", "");
            serviceReviewBean.topFlag = FunctionUtils.getStringInJson(map, "topFlag", "");
            serviceReviewBean.comtContent = getMapValueByKey(map, "comtContent");
            serviceReviewBean.averageCost = getMapValueByKey(map, "averageCost");
            serviceReviewBean.totalStarNum = getMapValueByKey(map, "totalStarNum");
            serviceReviewBean.comtDimnCont = getMapValueByKey(map, "comtDimnCont");
            serviceReviewBean.commentDttm = FunctionUtils.getStringInJson(map, "commentDttm", "");
            // Always a fresh list, left empty when the comment has no images, so getView hides the
            // strip through its isEmpty test.
            serviceReviewBean.imgList = new ArrayList<ReviewImageBean>();
            //下面是解析晒图部分

            List<Map<String, JSONDataHolder>> imgList = null;
            // The "imgs" key is optional; when it is absent, or its list is null or empty, no
            // image beans are added.
            if(map.containsKey("imgs")) {
                imgList = map.get("imgs").getList();
            }

            if (imgList != null && !imgList.isEmpty()) {
                for (int i = 0; i < imgList.size(); i++) {
                    ReviewImageBean imgBean = new ReviewImageBean();
                    Map<String, JSONDataHolder> imgMap = imgList.get(i);
                    String branchId = getMapValueByKey(imgMap, "branchId");
                    String commentId = getMapValueByKey(imgMap, "commentId");
                    String imgId = getMapValueByKey(imgMap, "imgId");
                    String url = getMapValueByKey(imgMap, "url");
                    imgBean.branchId = branchId;
                    imgBean.commentId = commentId;
                    imgBean.imgId = imgId;
                    imgBean.url = url;
                    serviceReviewBean.imgList.add(imgBean);
                }
            }
            mDataBeanList.add(serviceReviewBean);
        }
    }

    @Override
    public View getNoDataView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.review_nodata_view, null);
    }

    @Override
    public int getPageSize() {

        // Throws NumberFormatException unless setParams has supplied a numeric size, including
        // when commentPageSize is still null.
        return Integer.parseInt(commentPageSize);

    }

    @Override
    public String getTotalPageKey() {
        // Name of the response field from which the base reads the total comment count.
        return "totalDataCount";
    }

    /* *
     * 全角转半角
     *
     * @param input String.
     * @return 半角字符串
     */
    public String toDBC(String input) {
        // Rewrites the characters in place: 12288 becomes 32, and each value strictly between
        // 65280 and 65375 is shifted down by 65248, so 65281 becomes 33. The bounds are exclusive,
        // so 65280 and 65375 stay as they are. A null input throws.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    public static String stringFilter(String str) {
        // Replacements run left to right. The paired brackets, exclamation mark, colon, full stop
        // and semicolon become ASCII, a double dash becomes one underscore, and the two curly
        // quotes are removed only when they sit side by side. For example, "【A】！" becomes "[A]!".
        // A null input throws.
        String str1 = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":").replaceAll("。", ".").replaceAll("——", "_").replaceAll("“”", "").replaceAll("；", ";");
        String regEx = "[『』]"; // 清除掉特殊字符 
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str1);
        // Deletes every 『 and 』 left after the replacements, then trims leading and trailing
        // whitespace.
        return m.replaceAll("").trim();
    }

}

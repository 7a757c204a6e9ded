/*
 * Shows a user's service reviews in a ListView page by page. setParams only stores customer
 * number, page size and comment type; getRequest builds a ServiceReviewRequest from them plus
 * mCurrentPage. getCurrentListData turns each row map into a ServiceReviewBean with its nested
 * image list, and getView draws nickname, date, star rating, comment text with a tap-to-expand
 * toggle, and a horizontal strip of review images. mIsRefresh links setAdapterRefresh and
 * refreshFinish for pull-to-refresh. toDBC and stringFilter are standalone helpers that rewrite
 * full-width characters and punctuation in a string.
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
import com.mivaro.mobile.life.models.mylife.ReviewImageBean;
import com.mivaro.mobile.life.models.mylife.ServiceReviewBean;
import com.mivaro.mobile.life.request.mylife.ServiceReviewRequest;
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
 * 我的点评绑定ListView适配器
 */
public class ServiceReviewAdapter extends CompRequestListAdapter
{
    private RefreshListView mRefreshView; // 上拉刷新对象
    /**
     * True only between setAdapterRefresh and the next refreshFinish.
     */
    private boolean mIsRefresh;
    /**
     * Rows drawn by getView; cleared only when a response is handled at page 2.
     */
    private List<ServiceReviewBean> mDataBeanList;
    private Context mContext;
    private String custNum;
    /**
     * Page size as text; getPageSize parses it with Integer.parseInt, so it must be a decimal
     * integer.
     */
    private String commentPageSize;
    private String commentType;
    private Boolean textDeployStateBoolean = false;
    
    public ServiceReviewAdapter(ListView listView, Context context)
    {
        super(listView);
        mContext = context;
        if (listView instanceof RefreshListView)
        {
            mRefreshView = (RefreshListView) listView;
        }
        mDataBeanList = new ArrayList<ServiceReviewBean>();
    }
    
    /**
     * Only stores the values; it clears no rows and resets no paging, so rows already loaded stay
     * until a page 2 response replaces them.
     */
    public void setParams(String custNum, String commentPageSize, String commentType)
    {
        this.custNum = custNum;
        this.commentPageSize = commentPageSize;
        this.commentType = commentType;
        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Each call inflates a fresh row and ignores convertView, so the posted line check and the
        // click listener below always act on views that belong to this position alone.
        final ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_service_review, null);
        holder.tvServiceReviewName = (TextView) view.findViewById(R.id.service_review_name);
        holder.tvServiceReviewDate = (TextView) view.findViewById(R.id.service_review_date);
        holder.reviewRatingbar = (RatingBar) view.findViewById(R.id.reviewRatingbar);
        holder.contentTxt = (TextView) view.findViewById(R.id.contentTxt);
        holder.deplayImg = (ImageView) view.findViewById(R.id.deplayImg);
        holder.contentDeployRl = (RelativeLayout) view.findViewById(R.id.contentDeployRl);
        holder.reviewScrollView = (HorizontalScrollView) view.findViewById(R.id.reviewScrollView);
        holder.reviewLayout = (ReviewImageLayout) view.findViewById(R.id.reviewLayout);
        view.setTag(holder);
        
        ServiceReviewBean serviceReviewBean = mDataBeanList.get(position);
        holder.tvServiceReviewName.setText(serviceReviewBean.userNickName);
        holder.tvServiceReviewDate.setText(serviceReviewBean.commentDttm);
        // A null star count is treated as "0"; "4.5" gives a rating of 4.5, while non-numeric text
        // makes parseFloat throw NumberFormatException.
        String starNumStr = serviceReviewBean.totalStarNum == null ? "0" : serviceReviewBean.totalStarNum;
        float starNum = Float.parseFloat(starNumStr);
        holder.reviewRatingbar.setRating(starNum);
        // A null comment is shown as empty text rather than passed to setText.
        String comtContent = serviceReviewBean.comtContent == null ? "" : serviceReviewBean.comtContent;
        holder.contentTxt.setText(comtContent);
        // The line count is read in a posted Runnable because the TextView is not yet laid out
        // here; once layout has run, getLineCount reflects the wrapped lines.
        holder.contentTxt.post(new Runnable()
        {
            @Override
            public void run()
            {
                final int totalLine = holder.contentTxt.getLineCount();
                // More than two lines collapses the text to two and shows the toggle icon; two or
                // fewer hides the icon and sets no click listener, leaving the text fully shown.
                if (totalLine > 2)
                {
                    holder.contentTxt.setLines(2);
                    holder.deplayImg.setVisibility(View.VISIBLE);
                    holder.contentTxt.setOnClickListener(new View.OnClickListener()
                    {
                        // Per-row toggle state: true means the text is collapsed, so the first tap
                        // expands it.
                        Boolean flag = true;
                        
                        @Override
                        public void onClick(View arg0)
                        {
                            if (flag)
                            {
                                // Expanding restores all totalLine lines, drops the ellipsis,
                                // turns single-line mode off (flag is now false) and switches to
                                // the hide icon; a five-line comment shows two lines, then five
                                // after one tap.
                                flag = false;
                                holder.contentTxt.setLines(totalLine);
                                holder.contentTxt.setEllipsize(null);
                                holder.contentTxt.setSingleLine(flag);
                                holder.deplayImg.setImageResource(R.drawable.list_comment_hide);
                            } else
                            {
                                // Collapsing returns to two lines ending in an ellipsis and
                                // switches back to the show icon.
                                flag = true;
                                holder.contentTxt.setLines(2);
                                holder.contentTxt.setEllipsize(TextUtils.TruncateAt.END);
                                holder.contentTxt.setLines(2);
                                holder.deplayImg.setImageResource(R.drawable.list_comment_show);
                            }
                        }
                    });
                } else
                {
                    holder.deplayImg.setVisibility(View.GONE);
                }
            }
        });
        // With no images the strip is hidden; otherwise a new ReviewHorizontalViewAdapter over
        // this review's images fills the layout.
        if (serviceReviewBean.imgList == null || serviceReviewBean.imgList.isEmpty())
        {
            holder.reviewScrollView.setVisibility(View.GONE);
        } else
        {
            holder.reviewScrollView.setVisibility(View.VISIBLE);
            holder.reviewLayout
                    .setAdapter(new ReviewHorizontalViewAdapter(mContext, serviceReviewBean.imgList));
        }
        return view;
    }
    
    /**
     * Groups the row's views so the posted Runnable and the click listener can reach them after
     * getView returns.
     */
    private class ViewHolder
    {
        TextView tvServiceReviewName;
        TextView tvServiceReviewDate;
        RelativeLayout contentDeployRl;
        RatingBar reviewRatingbar;
        TextView contentTxt;
        ImageView deplayImg;
        HorizontalScrollView reviewScrollView;
        ReviewImageLayout reviewLayout;
        TextView contest;
    }
    
    @Override
    public String getJSONListKeyName()
    {
        return "commentList";
    }
    
    @Override
    public Request getRequest()
    {
        // The listener routes the parsed response back to this adapter; mCurrentPage selects the
        // page sent.
        DefaultJSONListener mDefaultJSONListener = new DefaultJSONListener(this);
        ServiceReviewRequest request = new ServiceReviewRequest(mDefaultJSONListener);
        request.setParams(custNum, commentPageSize, commentType, mCurrentPage);
        return request;
    }
    
    @Override
    public int getPageSize()
    {
        // parseInt throws NumberFormatException for null or non-numeric text, so setParams must
        // run before this.
        return Integer.parseInt(commentPageSize);
    }
    
    @Override
    public View getAdapterView(int position, View convertView, ViewGroup parent)
    {
        return getView(position, convertView, parent);
    }
    
    @Override
    public View getNoDataView(Context context)
    {
        // Uses a fixed no-data layout and changes none of its text.
        View view = LayoutInflater.from(context).inflate(R.layout.review_nodata_view, null);
        return view;
    }
    
    @Override
    public void getCurrentListData(List<Map<String, JSONDataHolder>> jsonParcel)
    {
        // At page value 2 old rows are cleared first, so that response replaces the list; other
        // pages append.
        if (mCurrentPage == 2)
        {
            mDataBeanList.clear();
        }
        ReviewImageBean bean;
        for (Map<String, JSONDataHolder> temp : jsonParcel)
        {
            ServiceReviewBean mServiceReviewBean = new ServiceReviewBean();
            mServiceReviewBean.commentId = getMapValueByKey(temp, "commentId");
            // The fields read through FunctionUtils.getStringInJson pass "" as the fallback
            // argument, while the rest go through getMapValueByKey.
            mServiceReviewBean.suningUserId = FunctionUtils.getStringInJson(temp, "suningUserId", "");
            mServiceReviewBean.userNickName = FunctionUtils.getStringInJson(temp, "userNickName", "");
            mServiceReviewBean.userAvatarUrl = FunctionUtils.getStringInJson(temp, "userAvatarUrl", "");
            mServiceReviewBean.topFlag = FunctionUtils.getStringInJson(temp, "topFlag", "");
            mServiceReviewBean.comtContent = getMapValueByKey(temp, "comtContent");
            mServiceReviewBean.averageCost = getMapValueByKey(temp, "averageCost");
            mServiceReviewBean.totalStarNum = getMapValueByKey(temp, "totalStarNum");
            mServiceReviewBean.comtDimnCont = getMapValueByKey(temp, "comtDimnCont");
            mServiceReviewBean.commentDttm = FunctionUtils.getStringInJson(temp, "commentDttm", "");
            
            // Every bean gets a non-null image list, left empty when the row has no "imgs" key or
            // that list is empty; getView's isEmpty check covers both cases.
            mServiceReviewBean.imgList = new ArrayList<ReviewImageBean>();
            List<Map<String, JSONDataHolder>> imgList = null;
            if (temp.containsKey("imgs"))
            {
                // The "imgs" value holds a nested list of maps, one per image.
                imgList = temp.get("imgs").getList();
            }
            if (imgList != null && !imgList.isEmpty())
            {
                for (int i = 0; i < imgList.size(); i++)
                {
                    // A new ReviewImageBean per image, so each list entry is its own object
                    // although the variable is declared outside the loop.
                    bean = new ReviewImageBean();
                    Map<String, JSONDataHolder> imgItem = imgList.get(i);
                    String branchId = getMapValueByKey(imgItem, "branchId");
                    String commentId = getMapValueByKey(imgItem, "commentId");
                    String imgId = getMapValueByKey(imgItem, "imgId");
                    String url = getMapValueByKey(imgItem, "url");
                    
                    bean.branchId = branchId;
                    bean.commentId = commentId;
                    bean.imgId = imgId;
                    bean.url = url;
                    mServiceReviewBean.imgList.add(bean);
                }
            }
            mDataBeanList.add(mServiceReviewBean);
        }
    }
    
    @Override
    public void refreshFinish(boolean result)
    {
        // Calls onRefreshComplete only for a refresh begun by setAdapterRefresh on a
        // RefreshListView, then always clears the flag.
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
        // Marks the next load as a refresh and resets paging to start again from the first page.
        mIsRefresh = true;
        resetPage();
    }
    
    @Override
    public String getTotalPageKey()
    {
        // Names "totalDataCount" as the key for the total count.
        return "totalDataCount";
    }
    
    /**
     * 全角转半角
     * 
     * @param input
     *            输入字符
     * @return 转换后的字符串
     */
    public String toDBC(String input)
    {
        // Each char is mapped on its own: 12288 becomes 32, a space, and codes 65281 to 65374
        // shift down by 65248, so 65281 becomes 33 and 65374 becomes 126; all other chars are
        // kept. A null input throws from toCharArray.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++)
        {
            if (c[i] == 12288)
            {
                c[i] = (char) 32;
                continue;
            }
            // Both bounds are exclusive, so 65280 and 65375 are left unchanged.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }
    
    /**
     * 过滤一些字符串
     * 
     * @param str
     * @return String
     * 
     */
    public static String stringFilter(String str)
    {
        // 替换 【】 为[],
        String s = str.replaceAll("【", "[").replaceAll("】", "]");
        // 替换！ 为!
        s = s.replaceAll("！", "!");
        // 替换 ： 为:
        s = s.replaceAll("：", ":");
        // 替换 。 为.
        s = s.replaceAll("。", ".");
        // 替换 —— 为_
        s = s.replaceAll("——", "_");
        // 去除 “”
        s = s.replaceAll("“”", "");
        // 替换 ； 为;
        s = s.replaceAll("；", ";");
        // None of the characters replaced above is special in a regex, so they match as literal
        // text; the quote pair goes only where both marks stand together, and a lone mark stays.
        String regEx = "[『』]"; // 去除 『』
        
        // The character class removes each of the two brackets wherever it appears, alone or
        // paired.
        Pattern p = Pattern.compile(regEx);
        
        Matcher m = p.matcher(s);
        // trim() runs last, after all removals, so whitespace left at either end by them is also
        // dropped.
        return m.replaceAll("").trim();
    }
}

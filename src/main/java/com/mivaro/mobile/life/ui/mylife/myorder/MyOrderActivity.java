/*
 * Shows the user's group-buy orders through OrderListAdapter, with a popup filter opened from the
 * title's checkbox. Without a user id, onCreate quits with a sign-in message instead of building
 * the screen. Tapping an order builds a detail intent: when logged in it opens the detail screen
 * for a result; otherwise it keeps the intent in detailIntent and opens LogonActivity, then
 * launches the kept intent once sign-in returns RESULT_OK. A detail result of RESULT_CHANGED
 * reloads every order. Choosing a filter row maps its position to a status string and reloads the
 * list with it.
 */
package com.mivaro.mobile.life.ui.mylife.myorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.models.mylife.OrderBean;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.ui.logon.LogonActivity;
import com.mivaro.mobile.life.ui.mylife.myorder.adapter.OrderListAdapter;
import com.mivaro.mobile.sdk.helper.LogX;

/**
 * 我的团购订单
 */
public class MyOrderActivity extends SuningLifeSlidingActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener
{
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(SuningLifeApplication.getInstance().globleUserId))
        {
            quitClose(getString(R.string.needSignInFirst));
        }
        else
        {
            // The no-title feature is requested before setContentView, as Android requires window
            // features to be set before content is added.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_myorder);
            setSubPageTitle(R.string.myorder_myorder);
            initView();
        }
    }
    
    // 内部常量
    private static final int ACT_ORDER_DETAIL = 4880;
    /**
     * Request code for LogonActivity, opened when an order is tapped while logged out.
     */
    private static final int ACT_SIGN_IN = 4881;
    
    /**
     * @see android.app.Activity#onActivityResult(int, int,
     *      android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case ACT_ORDER_DETAIL:
                // Result code RESULT_CHANGED from the detail screen reloads the whole order list.
                if (OrderDetailActivity.RESULT_CHANGED == resultCode)
                {
                    // Result code RESULT_CHANGED from the detail screen reloads the whole order
                    // list.
                    orderAdapter.refreshAll();
                }
                break;
            case ACT_SIGN_IN:
                if (RESULT_OK == resultCode)
                {
                    // 从生定向到登录界面后，成功返回后，则需要立即启动由于必须登录后才弹出的界面
                    startActivityForResult(detailIntent, ACT_ORDER_DETAIL);
                    // Cleared after launch, so a later sign-in result cannot reopen the same
                    // order.
                    detailIntent = null;
                }
                break;
            default:
                // Any other request code goes to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    
    // 窗口属性
    int width = 0;
    int height = 0;
    
    /** 筛选按钮 */
    private CheckBox chkFilter;
    /** 浮动框 */
    private View floatView;
    /** 浮动框状态 */
    private int popupState = 0;
    /** 订单 */
    private ListView listView;
    private OrderListAdapter orderAdapter;
    /** 筛选 */
    private PopupWindow pop;
    
  
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            
            switch (msg.what)
            {
            
            }
            
            super.handleMessage(msg);
        }
    };
    
    private void initView()
    {
        backToLastPage(MyOrderActivity.this);
        chkFilter = (CheckBox)findViewById(R.id.btn_filter_right_more);
        chkFilter.setVisibility(View.VISIBLE);
        chkFilter.setOnClickListener(MyOrderActivity.this);
        // 团购
        listView = (ListView)findViewById(R.id.orderLv);
        // The adapter receives both the list view and the current user id.
        orderAdapter = new OrderListAdapter(listView, SuningLifeApplication.getInstance().globleUserId);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                OrderBean order = orderAdapter.getOrder(position);
                // The intent is kept in a field so that the sign-in result path can launch it
                // later.
                detailIntent=new Intent(MyOrderActivity.this,OrderDetailActivity.class);
                detailIntent.putExtra("orderId", order.orderId);
                detailIntent.putExtra("tuanGouType", order.tuanGouType);
                if (SuningLifeApplication.getLoginStatus())
                {
                    startActivityForResult(detailIntent, ACT_ORDER_DETAIL);
                    detailIntent=null;
                }else{
                    startActivityForResult(new Intent(MyOrderActivity.this,LogonActivity.class), ACT_SIGN_IN);
                }
            }
        });
        initializeAdapter(orderAdapter);
    }
    
    private void initializeAdapter(CompRequestListAdapter adapter)
    {
        // The adapter and scroll listener are attached only once, but content is loaded on every
        // call.
        if (null == listView.getAdapter())
        {
            listView.setAdapter(adapter);
            // The adapter also serves as the list's scroll listener.
            listView.setOnScrollListener(adapter);
        }
        // 首次加载
        adapter.loadContent(false);
    }
    
    private void buildFloatView()
    {
        floatView =
                getLayoutInflater().inflate(R.layout.pop_win_filter, null);
        // Relies on the pop_win_filter layout having a ViewGroup root whose first child is a
        // ListView.
        final ListView list = (ListView)((ViewGroup)floatView).getChildAt(0);
        list.setAdapter(new FilterAdapter(MyOrderActivity.this,
                getResources().getStringArray(R.array.orderFilter)));
        // Filter taps go to this activity's onItemClick, separate from the anonymous listener on
        // the order list.
        list.setOnItemClickListener(MyOrderActivity.this);
    }
    
    private void initializePopup()
    {
        buildFloatView();
        final int w =
                getResources().getDimensionPixelSize(
                        R.dimen.title_pop_filter_width);
        // The final true makes the popup focusable.
        pop = new PopupWindow(floatView, w, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            public void onDismiss()
            {
                // Unchecks the filter button on any dismissal, so its checked state matches
                // whether the popup is showing.
                chkFilter.setChecked(false);
            }
        });
        
        // A background drawable is set so that touches outside the popup can dismiss it.
        pop.setBackgroundDrawable(new ColorDrawable(0)); // 看上去透明
        pop.setOutsideTouchable(true);
        pop.setAnimationStyle(R.style.PopupAnimation);
        pop.setTouchable(true);
    }
    
    /**
     * 订单筛选适配器
     * 
     */
    private static final class FilterAdapter extends BaseAdapter
    {
        private Context context;
        private String[] list;
        /** 筛选级别 */
        private int selected = -1;
        
        public FilterAdapter(Context context, String[] list)
        {
            this.context = context;
            this.list = list;
        }
        
        public int getCount()
        {
            return list.length;
        }
        
        public Object getItem(int position)
        {
            return list[position];
        }
        
        public long getItemId(int position)
        {
            return (long)position;
        }
        
        /**
         * The ids are array positions, and the array never changes once the adapter is built.
         */
        public boolean hasStableIds()
        {
            return true;
        }
        
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            if (null == v)
            {
                v = createView(position);
            }
            
            // 更新显示
            CheckedTextView tv = (CheckedTextView)v;
            // Only the text is rebound on reuse; the cast assumes list_item_filter's root is a
            // CheckedTextView.
            tv.setText(list[position]);
            return v;
        }
        
        private View createView(int position)
        {
            View view =
                    LayoutInflater.from(context).inflate(
                            R.layout.list_item_filter, null);
            return view;
        }
        
    }
    
    private void doFilter(String status)
    {
        // The status is stored on the adapter before reload, so the load uses it; it is null for
        // the first filter row.
        orderAdapter.setParams(status);
        orderAdapter.loadContent(false);
    }
    
    public void onClick(View v)
    {
        switch (v.getId())
        {
        
        // 筛选
        case R.id.btn_filter_right_more:
            // The popup is built on first use and reused afterwards.
            if (null == pop)
            {
                initializePopup();
            }
            // Each tap toggles the popup: showing it below the checkbox, or dismissing it.
            if (pop.isShowing())
            {
                pop.dismiss();
            }
            else
            {
                pop.showAsDropDown(chkFilter);
            }
            break;
        
        default:
            break;
        }
    }
    
    
    /**
     * Holds the pending detail intent while the user signs in; null at other times.
     */
    private Intent detailIntent=null;
    
    
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        LogX.d("item", "filter:" + position);
        
        // Position 0, and any position past 5, leaves status null; positions 1 to 5 map to "0",
        // "1", "7", "4" and "3", so the fourth row (position 3) filters with "7".
        String status = null;
        switch (position)
        {
        
        case 1:
            status = "0";
            break;
        case 2:
            status = "1";
            break;
        case 3:
            status = "7";
            break;
        case 4:
            status = "4";
            break;
        case 5:
            status = "3";
            break;
        
        }
        doFilter(status);
        // Dismissing also fires the dismiss listener, which unchecks the filter button.
        pop.dismiss();
    }
    
}

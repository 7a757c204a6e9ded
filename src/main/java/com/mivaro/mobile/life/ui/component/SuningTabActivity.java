/*
 * Hosts the app's four bottom-navigation tabs, each backed by a child activity that is started
 * from an Intent and later looked up through the LocalActivityManager by its tab id. addTabHost
 * runs once from onCreate. It registers the tabs, makes this class the tab-change listener and
 * scales the tab bar height to the screen width. onTabChanged calls onTabVisibilityChange with
 * true on the tab being left and with false on the tab being entered, using mLastTab as the shared
 * record of the previous tab. Other screens can switch tabs by sending an Intent with one of the
 * tab-change actions, which onNewIntent maps to setTab.
 */
package com.mivaro.mobile.life.ui.component;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeActivity;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeFragmentActivity;
import com.mivaro.mobile.life.ui.commercial.commercialhome.CommercialHomeActivity;
import com.mivaro.mobile.life.ui.groupbuy.GroupBuyListActivity;
import com.mivaro.mobile.life.ui.more.MoreActivity;
import com.mivaro.mobile.life.ui.mylife.MyLifeActivity;

/**
 * 苏宁Life TAB activity (导航) .
 * 
 * 系统实现框架中需要的 TAB activity.
 */
public class SuningTabActivity extends CompTabBottomActivity implements TabHost.OnTabChangeListener,
        View.OnClickListener {

    //TAB 标签ID.
    public static final String TAB_ID_HOME = "home";
    /**
     * onTabChanged treats the group-buy id specially, because its child activity is a
     * SuningLifeFragmentActivity rather than a SuningLifeActivity.
     */
    public static final String TAB_ID_GROUP_BUY = "groupbuy";
    public static final String TAB_ID_PERSONAL_CENTER = "personalcenter";
    public static final String TAB_ID_MORE = "more";

    //tab action
    public static final String TAB_CHANGED_HOME_ACTION = "com.mivaro.mobile.ebuy.tabChanedHome";
    /**
     * Actions handled by onNewIntent; each one selects the index constant with the matching name.
     */
    public static final String TAB_CHANGED_GROUP_BUY_ACTION = "com.mivaro.mobile.ebuy.tabChanedGroupBuy";
    public static final String TAB_CHANGED_PERSONAL_CENTER_ACTION = "com.mivaro.mobile.ebuy.tabChanedPersonalCenter";
    public static final String TAB_CHANGED_MORE_ACTION = "com.mivaro.mobile.ebuy.tabChanedMore";

    /**
     * Indexes follow the order addTabHost adds the tabs (home, group buy, personal center, more),
     * and setTab depends on that order.
     */
    public static final int HOME_TAB = 0;
    public static final int GROUP_BUY_TAB = 1;
    public static final int PERSONAL_CENTER_TAB = 2;
    public static final int MORE_TAB = 3;

    /**
     * Id of the tab shown before the current change; addTabHost sets it to home, and onTabChanged
     * reads it before overwriting it with the new id.
     */
    public String mLastTab;

    /**
     * 构造函数.
     */
    public SuningTabActivity() {
        super();
        // Passes itself to the base class as the frame activity; onTabChanged makes the same call
        // on the group-buy child.
        setFrameActivity(this);
    }

    public void setTab(int index) {
        // Before the tab host and widget exist, this does nothing; when they exist, both are
        // updated so the content and the highlighted indicator stay on the same index.
        if (getTabHost() != null && getTabWidget() != null) {
            getTabHost().setCurrentTab(index);
            getTabWidget().setCurrentTab(index);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addTabHost();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, this listener replaces the tab widget's own click handling
        // for the home indicator, so onClick must select the home tab itself.
        getTabHost().getTabWidget().getChildAt(0).setOnClickListener(this);
    }

    @Override
    public void onTabChanged(String tabId) {
        // 如果点击个人中心且正在自动登录，则提示并回到首页
        if (TAB_ID_PERSONAL_CENTER.equals(tabId)) {
            // While auto login runs, selecting the personal center is redirected to home. setTab
            // re-enters onTabChanged with the home id before this call returns.
            if (SuningLifeApplication.getInstance().isAutoLogining) {
                displayToastShort("正在自动登录,请稍候...");
                setTab(HOME_TAB);
                return;
            }
        }
        // Entering group buy notifies only the group-buy activity. For example, going from home to
        // group buy calls onTabVisibilityChange(false) on group buy and does not notify home.
        if (tabId.equals(TAB_ID_GROUP_BUY)) {
            //团购TAB FragmentActivity内Fragment刷新
            LocalActivityManager lam = getLocalActivityManager();
            // getActivity returns null when no child has been started under that id, hence the
            // null check.
            SuningLifeFragmentActivity groupBuyActivity = ((SuningLifeFragmentActivity) lam.getActivity(tabId));
            if (groupBuyActivity != null) {
                groupBuyActivity.onTabVisibilityChange(false);
                groupBuyActivity.setFrameActivity(this);
            }
            mLastTab = tabId;
        } else {
            LocalActivityManager lam = getLocalActivityManager();
            // 从团购TAB到其他TAB
            if (mLastTab.equals(TAB_ID_GROUP_BUY)) {
                SuningLifeFragmentActivity groupBuyActivity = ((SuningLifeFragmentActivity) lam.getActivity(mLastTab));
                if (groupBuyActivity != null) {
                    groupBuyActivity.onTabVisibilityChange(true);
                }
            }
            // 从非团购TAB到其他TAB
            else {
                // Between two tabs that are not group buy, both are notified: for example, home to
                // more gives home true and more false.
                SuningLifeActivity lastSuningLiftActivity = ((SuningLifeActivity) lam.getActivity(mLastTab));
                if (lastSuningLiftActivity != null) {
                    lastSuningLiftActivity.onTabVisibilityChange(true);
                }
                SuningLifeActivity currentSuningLiftActivity = ((SuningLifeActivity) lam.getActivity(tabId));
                if (currentSuningLiftActivity != null) {
                    currentSuningLiftActivity.onTabVisibilityChange(false);
                }
            }
            // Recorded after the notifications so the next change knows which activity it is
            // leaving.
            mLastTab = tabId;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents without an action are ignored; each comparison is independent, and at most one
        // can match.
        if (intent.getAction() != null) {
            if (intent.getAction().equals(TAB_CHANGED_HOME_ACTION)) {
                setTab(HOME_TAB);
            }
            if (intent.getAction().equals(TAB_CHANGED_GROUP_BUY_ACTION)) {
                setTab(GROUP_BUY_TAB);
            }
            if (intent.getAction().equals(TAB_CHANGED_PERSONAL_CENTER_ACTION)) {
                setTab(PERSONAL_CENTER_TAB);
            }
            if (intent.getAction().equals(TAB_CHANGED_MORE_ACTION)) {
                setTab(MORE_TAB);
            }
        }
    }

    /**
     * 
     * 添加主导航元素.
     * 
     */
    private void addTabHost() {
        // Home is the first tab added and the current one after setup, so it is the starting
        // previous tab.
        mLastTab = TAB_ID_HOME;
        // 添加"首页"标签
        addTabForIntent(TAB_ID_HOME, R.drawable.tab_home, new Intent(this,
                CommercialHomeActivity.class));

        // 添加"团购"标签
        addTabForIntent(TAB_ID_GROUP_BUY, R.drawable.tab_groupbuy, new Intent(this,
                GroupBuyListActivity.class));

        // 添加"个人中心"标签
        addTabForIntent(TAB_ID_PERSONAL_CENTER, R.drawable.tab_mylife, new Intent(this,
                MyLifeActivity.class));

        // 添加"更多"标签
        addTabForIntent(TAB_ID_MORE, R.drawable.tab_more, new Intent(this,
                MoreActivity.class));

        // 监听TAB 变化
        getTabHost().setOnTabChangedListener(this);

        // 按屏幕宽度等比缩放TAB栏高度
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int scrWidth = display.getWidth();
        int tabImgHight = 67;
        // Height grows by 67 for every 480 pixels of width, using integer division: 720 wide gives
        // 720*67/480 = 100, and 480 wide gives 67.
        int tabHight = (scrWidth * tabImgHight) / 480;
        android.view.ViewGroup.LayoutParams TabLP = getTabWidget().getLayoutParams();
        // Changes the widget's params object in place during onCreate, before the first layout, so
        // the bar is first measured at this height.
        TabLP.height = tabHight;
    }

    @Override
    public void onClick(View v) {
        // Only the home indicator has this listener, so the check compares its id against that
        // same child's id.
        if ((getTabHost().getTabWidget().getChildAt(0)).getId() == v.getId()) {
            Intent intent = new Intent();
            // Because TabHost does not call onTabChanged when the selected index is already
            // current, tapping home while on home only sends this broadcast.
            intent.setAction("android.intent.action.PAGER_CHANGE");
            sendBroadcast(intent);
            setTab(HOME_TAB);
        }
    }

}

/*
 * Shows a two-column category picker. The left list holds the keys of
 * GetMertBranchCategoryProcessor.mertBranchCategoryMap, and the right list shows the subcategories
 * mapped to the tapped parent. onCreate reads the incoming MerchantTabModel, then either posts a
 * success message directly when both shared maps are filled or shows a progress dialog and
 * requests them for the selected city. The handler's success case calls initData, which fills both
 * adapters and highlights the entries named by the model's leftName and rightName. getChildList
 * stores the current parent in the parentBean field, which is then handed to the right adapter.
 */
package com.mivaro.mobile.life.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.logical.more.GetMertBranchCategoryProcessor;
import com.mivaro.mobile.life.models.more.MerchantTabModel;
import com.mivaro.mobile.life.models.more.MertBranchCategoryBean;
import com.mivaro.mobile.life.ui.more.adapter.MerchantClassLeftAdapter;
import com.mivaro.mobile.life.ui.more.adapter.MerchantClassRightAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 分类选择页面
 * @category  添加商户
 *
 */
public class MerchantClassActivity extends SuningLifeSlidingActivity {

    private ListView classLeftLv; //分类左边的列表
    private MerchantClassLeftAdapter classLeftAdapter;
    private ListView classRightLv; //分类右边的列表
    private MerchantClassRightAdapter classRightAdapter;
    
    private List<MertBranchCategoryBean> parentList; //父标分类列表
    private MertBranchCategoryBean parentBean; //父标分类bean
    
    /**
     * Set only in initData. Left-list clicks leave it alone, so it remembers the parent whose
     * child highlight can be restored.
     */
    private int mSelectedPos; //选中的父标项
    /**
     * Child index matched from rightName under mSelectedPos, or -1 when no child matched.
     */
    private int mSelectedPosChild;
    private MerchantTabModel classTabModel; //传入的分类参数项
    
    /**
     * Both the immediate message from loadData and the processor's reply arrive here on the main
     * looper, and success leads to initData.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case SuningLifeHandleMessage.MSG_GETMERTBRANCHCATEGORY_SUCCESS://获取成功
                hideProgressDialog();
                initData();
                break;
            case SuningLifeHandleMessage.MSG_GETMERTBRANCHCATEGORY_FAIL: //获取失败
                hideProgressDialog();
                String errorMsg = (String) msg.obj;
                displayToastShort(errorMsg);
                break;
            }
        }
        
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_addmerchant_class);
        setSubPageTitle("选择分类");
        backToLastPage(MerchantClassActivity.this);
        
        loadData();
        initView();
        initListener();
    }
    
    private void loadData() {
        Intent intent = getIntent();
        // If the extra is missing, classTabModel stays null and initData selects parent 0 with no
        // child highlighted.
        if(intent != null && intent.hasExtra("classTabModel")) {
            classTabModel = (MerchantTabModel)intent.getParcelableExtra("classTabModel");
        }
        // The request is skipped only when both maps are non-empty, although this screen reads
        // only the category map. The success message is queued, not handled inline, so initView
        // has created the adapters before initData uses them.
        if(!GetMertBranchCategoryProcessor.mertBranchCategoryMap.isEmpty() && !GetMertBranchCategoryProcessor.mertBranchDistrictMap.isEmpty()) {
            handler.sendEmptyMessage(SuningLifeHandleMessage.MSG_GETMERTBRANCHCATEGORY_SUCCESS);
        }else {
        	displayProgressDialog("正在获取分类和商圈信息...");
            String cityId = SuningLifeApplication.getInstance().selectedCityId;
            new GetMertBranchCategoryProcessor(handler).sendRequest(cityId);
        }
    }
    
    private void initView() {
        classLeftLv = (ListView) findViewById(R.id.classLeftLv);
        classLeftAdapter = new MerchantClassLeftAdapter(this);
        classLeftLv.setAdapter(classLeftAdapter);
        classRightLv = (ListView) findViewById(R.id.classRightLv);
        classRightAdapter = new MerchantClassRightAdapter(this);
        classRightLv.setAdapter(classRightAdapter);
    }
    
    private void initData() {
        parentList = initParentList();
        classLeftAdapter.setDatas(parentList);
        
        // 判断默认选项是第几个
        int position = 0;
        // Every entry is checked, so among duplicate names the last match is used. If nothing
        // matches, position remains 0. Example: a leftName matching the second entry yields
        // position 1.
        for (MertBranchCategoryBean parentBean : parentList) {
            if (classTabModel != null && parentBean.name != null && parentBean.name.equals(classTabModel.leftName)) {
                int index = parentList.indexOf(parentBean);
                position = index;
            }
        }
        mSelectedPos = position;
        classLeftAdapter.setSelectedPos(position);
        classLeftAdapter.notifyDataSetChanged();
        
        //判断第几个选中了
        int positionChild = -1;
        // Each call to getChildList also reassigns parentBean to the parent at position.
        for (MertBranchCategoryBean childBean : getChildList(position)) {
            if (classTabModel != null && childBean.name != null && childBean.name.equals(classTabModel.rightName)) {
                positionChild = getChildList(position).indexOf(childBean);
            }
        }
        mSelectedPosChild = positionChild;
        classRightAdapter.setSelectedPos(positionChild);
        // Arguments are evaluated left to right, so parentBean is already set by getChildList when
        // it is passed.
        classRightAdapter.setDatas(getChildList(position), parentBean);
        classRightAdapter.notifyDataSetChanged();
    }
    
    private void initListener() {
        classLeftLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                classLeftAdapter.setSelectedPos(position);
                classLeftAdapter.notifyDataSetInvalidated();
                // Tapping the parent chosen in initData brings back its child highlight. Tapping
                // any other parent clears the highlight with -1.
                if (position == mSelectedPos) {
                    classRightAdapter.setSelectedPos(mSelectedPosChild);
                } else {
                    classRightAdapter.setSelectedPos(-1);
                }
                classRightAdapter.setDatas(getChildList(position), parentBean);
                classRightAdapter.notifyDataSetChanged();
            }
        });
    }
    
    //拼凑父标列表
    private List<MertBranchCategoryBean> initParentList() {
        // Builds the parent list from the category map's keys in its entry-set order. The values
        // are fetched per parent in getChildList.
        List<MertBranchCategoryBean> list = new ArrayList<MertBranchCategoryBean>();
        Map<MertBranchCategoryBean, List<MertBranchCategoryBean>> map = GetMertBranchCategoryProcessor.mertBranchCategoryMap;
        Set<Map.Entry<MertBranchCategoryBean, List<MertBranchCategoryBean>>> s = map.entrySet();
        Iterator<Map.Entry<MertBranchCategoryBean, List<MertBranchCategoryBean>>> iter = s.iterator();
        while (iter.hasNext()) {
            Map.Entry<MertBranchCategoryBean, List<MertBranchCategoryBean>> entry = iter.next();
            MertBranchCategoryBean bean = entry.getKey();
            list.add(bean);
        }
        return list;
    }
    
    /**
     * 获取父标分类下的子分类列表
     * @param position
     * @return List
     */
    private List<MertBranchCategoryBean> getChildList(int position) {
        // An empty or null parentList yields the fresh empty list and leaves parentBean as it was.
        // Otherwise the list becomes the map's value for the chosen parent, and that parent is
        // stored in parentBean.
        List<MertBranchCategoryBean> list = new ArrayList<MertBranchCategoryBean>();
        if (parentList != null && !parentList.isEmpty()) {
            parentBean = parentList.get(position);
            list = GetMertBranchCategoryProcessor.mertBranchCategoryMap.get(parentBean);
        }
        return list;
    }
    
}

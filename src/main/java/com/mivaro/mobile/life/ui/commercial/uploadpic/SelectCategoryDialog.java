/*
 * A dialog listing image groups by name. Tapping a row posts MSG_PIC_UPLOAD_SELECT_CATEGORY_RESULT
 * with a Bundle holding the item position as a string, plus categoryId, imgGroupName and
 * imgGroupId from the chosen bean, and then closes. The adapter shows the same list object passed
 * to the constructor, and the click handler reads the chosen bean from it.
 */
package com.mivaro.mobile.life.ui.commercial.uploadpic;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.commercial.CommercialImageGroupBean;

import java.util.List;

/**
 * 需要选择分类的Dialog
 */

public class SelectCategoryDialog extends AlertDialog {
    private Handler mHandler;
    private int mItemLocation;
    private ListView mLvSelectCategory;
    private List<CommercialImageGroupBean> mCategoryBeanList;
    private CategoryAdapter mCategoryAdapter;
    private Context mContext;
    /**
     * This constructor leaves the handler, list and context unset. onCreate needs all three, so
     * only the four-argument constructor produces a dialog that can be shown.
     */
    protected SelectCategoryDialog(Context context) {
        super(context);
    }
    
    public SelectCategoryDialog(Context context, int theme, Handler aHandler,List<CommercialImageGroupBean> aCategoryBeanList) {
        super(context, theme);
        mHandler = aHandler;
        mCategoryBeanList = aCategoryBeanList;
        mContext = context;
    }

    public void setItemLocation(int aItemLocation) {
        mItemLocation = aItemLocation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_category);
        mLvSelectCategory = (ListView) findViewById(R.id.lvSelectCategory);
        mCategoryAdapter = new CategoryAdapter(mCategoryBeanList, mContext);
        mLvSelectCategory.setAdapter(mCategoryAdapter);
        mCategoryAdapter.notifyDataSetChanged();
        mLvSelectCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message msg = new Message();
                msg.what = SuningLifeHandleMessage.MSG_PIC_UPLOAD_SELECT_CATEGORY_RESULT;
                Bundle b = new Bundle();
                b.putString("position", mItemLocation + "");
                // The row position indexes the bean list directly, which holds because the
                // ListView has no header rows.
                b.putString("categoryId", mCategoryBeanList.get(position).imgCategoryId);
                b.putString("imgGroupName", mCategoryBeanList.get(position).imgGroupName);
                b.putString("imgGroupId", mCategoryBeanList.get(position).imgGroupId);
                msg.obj = b;
                mHandler.sendMessage(msg);
                dismiss();
            }
        });
        
    }

    class CategoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<CommercialImageGroupBean> mCategoryList;
        
        public CategoryAdapter(List<CommercialImageGroupBean> aCategoryBeanList, Context aContext) {
            super();
            mCategoryList = aCategoryBeanList;
            inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The list must be non-null, because its size is read directly.
            return mCategoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCategoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and its cached TextView is taken from the tag. A new row is
            // inflated only when convertView is null, so findViewById runs once per row view.
            ViewHolder holder = null;
            if (convertView == null) {

                // The row is inflated with no parent, so the layout attributes on its root element
                // are not applied.
                convertView = inflater.inflate(R.layout.item_single_textview, null);
                holder = new ViewHolder();
                holder.tvCategory = (TextView) convertView.findViewById(R.id.tvSingleText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvCategory.setText(mCategoryList.get(position).imgGroupName);
            return convertView;
        }
        
        class ViewHolder{
            private TextView tvCategory;
        }
    }

}

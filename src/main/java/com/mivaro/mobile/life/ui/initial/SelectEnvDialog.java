/*
 * Shows a list of three environment names, "sit", "pre" and "prd", and when one is tapped it posts
 * that name to the creator's Handler as MSG_SELECT_ENVIRONMENT_SUCCESS, then dismisses itself. The
 * list is built in the constructor and shared by reference with CategoryAdapter, so a row position
 * indexes the same entry in both.
 */
package com.mivaro.mobile.life.ui.initial;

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

import java.util.ArrayList;
import java.util.List;

public class SelectEnvDialog extends AlertDialog{

    private ListView mLvSelectCategory;
    private List<String> mEnvList;
    private CategoryAdapter mCategoryAdapter;
    private Handler mHandler;
    private Context mContext;
    
    protected SelectEnvDialog(Context context) {
        super(context);
    }

    /**
     * The order in which names are added is the order shown and the index a click resolves to; for
     * example, tapping the second row sends "pre".
     */
    public SelectEnvDialog(Context context, int theme, Handler handler){
        super(context, theme);
        mHandler = handler;
        mEnvList = new ArrayList<String>();
        mContext = context;
        
        mEnvList.add("sit");
        mEnvList.add("pre");
        mEnvList.add("prd");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_environment);
        
        mLvSelectCategory = (ListView) findViewById(R.id.lvSelectCategory);
        // The adapter needs mContext for its inflater, and only the three-argument constructor
        // sets it.
        mCategoryAdapter = new CategoryAdapter(mEnvList, mContext);
        mLvSelectCategory.setAdapter(mCategoryAdapter);
        mCategoryAdapter.notifyDataSetChanged();
        
        mLvSelectCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message msg = new Message();
                msg.what = SuningLifeHandleMessage.MSG_SELECT_ENVIRONMENT_SUCCESS;
                // position indexes mEnvList directly, which is correct because the adapter shows
                // that same list unfiltered and in order.
                msg.obj = mEnvList.get(position);
                mHandler.sendMessage(msg);
                // sendMessage queues the message before dismiss(), so the receiver handles it
                // after this click callback returns.
                dismiss();
            }
        });
    }
    
    /**
     * 环境列表数据适配器
     * 
     */
    class CategoryAdapter extends BaseAdapter{
        private List<String> envList;
        private LayoutInflater inflater;
        
        public CategoryAdapter(List<String> list, Context context) {
             this.envList = list;
             this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return envList.size();
        }

        @Override
        public Object getItem(int position) {
            return envList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row already holds its ViewHolder in its tag, so only new rows are
            // inflated and searched for their text view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_single_textview, null);

                holder.tvCategory = (TextView) convertView.findViewById(R.id.tvSingleText);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvCategory.setText(envList.get(position));
            return convertView;
        }
        
        /**
         * Keeps the row's text view so that reused rows skip findViewById.
         */
        class ViewHolder {
            private TextView tvCategory;
        }
        
    }
    
}

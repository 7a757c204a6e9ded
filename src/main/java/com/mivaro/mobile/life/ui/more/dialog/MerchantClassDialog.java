/*
 * Lets the user pick a merchant category and a subcategory from two drop-down lists, each anchored
 * under its text field; a pick fills the field and closes its drop-down. Each click on a field
 * inflates a new list popup from a fixed list built on the spot. It stores the PopupWindow so the
 * item handler can dismiss it and null the field. Submitting only dismisses the dialog and reads
 * neither selection.
 */
package com.mivaro.mobile.life.ui.more.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.utils.FunctionUtils;

import java.util.ArrayList;
import java.util.List;

public class MerchantClassDialog extends Dialog {

	private TextView firstPopTxt;
	private TextView secondPopTxt;
	private Button submitBtn;
	/**
	 * Context for the adapters and for FunctionUtils.dip2px.
	 */
	private Context mContext;
	
	/**
	 * Null unless a drop-down is open for that field; the item handlers reset it after a pick.
	 */
	private PopupWindow selectFirstPopup = null;
	private PopupWindow selectSecondPopup = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_class_dialog);

		initView();

		initListener();
	}

	public MerchantClassDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	private void initView() {
		firstPopTxt = (TextView) findViewById(R.id.firstPopTxt);
		secondPopTxt = (TextView) findViewById(R.id.secondPopTxt);
		submitBtn = (Button) findViewById(R.id.submitBtn);
	}

	private void initListener() {
		
		firstPopTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFirstPopup(v);
			}
		});
		
		secondPopTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSecondPop(v);
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MerchantClassDialog.this.dismiss();
			}
		});
	}
	
	private void showFirstPopup(View view) {
		// Clearing the field first makes the null test below always true, so every click creates a
		// new popup.
		if(selectFirstPopup != null){
			selectFirstPopup = null;
		}
		if(selectFirstPopup == null){
			View v = getLayoutInflater().inflate(R.layout.select_popupwindow, null);
			// Kept final for the item click handler, which indexes it with the clicked position.
			final List<String> list = getDataFirst();  
		    ListView selectListFirst=(ListView)v.findViewById(R.id.select_list);  
		    ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(mContext, R.layout.select_popupwindow_item, list);    
		    selectListFirst.setAdapter(arrayAdapter);
		    
		    // Width is 100 dp converted to pixels and height wraps the list; true makes the popup
		    // focusable.
		    selectFirstPopup=new PopupWindow(v,FunctionUtils.dip2px(mContext, 100),ViewGroup.LayoutParams.WRAP_CONTENT,true);
		    
		    selectFirstPopup.setOutsideTouchable(true);  
		    // A background drawable is needed together with outside touch so that a tap outside
		    // closes the popup; an empty BitmapDrawable serves.
		    selectFirstPopup.setBackgroundDrawable(new BitmapDrawable());
		    //显示位置
		    selectFirstPopup.showAsDropDown(view, 0, -3);
		    
		    // The listener is attached after showing. A click at position 0 writes the first
		    // category into the first field, then the popup is closed and released.
		    selectListFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					firstPopTxt.setText(list.get(position));
					selectFirstPopup.dismiss();
					selectFirstPopup = null;
				}
			});
		}
	}
	
	private void showSecondPop(View view) {
		// Mirrors showFirstPopup for the second field and the subcategory list.
		if(selectSecondPopup != null){
			selectSecondPopup = null;
		}
		if(selectSecondPopup == null){
			View v = getLayoutInflater().inflate(R.layout.select_popupwindow, null);
			final List<String> list = getDataSecond();  
		    ListView selectListFirst=(ListView)v.findViewById(R.id.select_list);  
		    ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(mContext, R.layout.select_popupwindow_item, list);    
		    selectListFirst.setAdapter(arrayAdapter);
		    
		    selectSecondPopup=new PopupWindow(v,FunctionUtils.dip2px(mContext, 100),ViewGroup.LayoutParams.WRAP_CONTENT,true);
		    
		    selectSecondPopup.setOutsideTouchable(true);  
		    selectSecondPopup.setBackgroundDrawable(new BitmapDrawable());
		    //显示位置     
		    selectSecondPopup.showAsDropDown(view, 0, -3);
		    
		    selectListFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					secondPopTxt.setText(list.get(position));
					selectSecondPopup.dismiss();
					selectSecondPopup = null;
				}
			});
		}
	}
	
	/**
	 * Returns a new three-entry list on each call.
	 */
	private List<String> getDataFirst() {
		List<String> list=new ArrayList<String>();  
        list.add("美食");  
        list.add("休闲娱乐");  
        list.add("生活服务");  
        return list;
	}
	
	/**
	 * Returns a new five-entry list on each call; the subcategory list is longer than the category
	 * list.
	 */
	private List<String> getDataSecond() {
		List<String> list=new ArrayList<String>();  
        list.add("全部美食");  
        list.add("江浙菜");  
        list.add("小吃快餐");  
        list.add("火锅"); 
        list.add("自助餐"); 
        return list;
	}
}

/*
 * Lets the user pick two values from drop-down lists, a district and then a place, each shown
 * under its text field. Choosing an entry writes it into that field and closes the drop-down. A
 * click on a text field builds a fresh PopupWindow from a fixed list and keeps it in a field, so
 * its item handler can dismiss it and clear the reference. The submit button only closes the
 * dialog; the chosen texts are not read anywhere in this class.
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

public class MerchantAddressDialog extends Dialog {

	private TextView firstPopTxt;
	private TextView secondPopTxt;
	private Button submitBtn;
	/**
	 * Used for the list adapters and for the dp-to-pixel conversion.
	 */
	private Context mContext;
	
	/**
	 * Holds the open drop-down for each field, or null once an entry has been picked.
	 */
	private PopupWindow selectFirstPopup = null;
	private PopupWindow selectSecondPopup = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_address_dialog);

		initView();

		initListener();
	}

	public MerchantAddressDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	private void initView() {
		firstPopTxt = (TextView) findViewById(R.id.firstPopTxt);
		secondPopTxt = (TextView) findViewById(R.id.secondPopTxt);
		submitBtn = (Button) findViewById(R.id.submitBtn);
	}

	private void initListener() {

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MerchantAddressDialog.this.dismiss();
			}
		});
		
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
	}

	/**
	 * 下拉区域选择框
	 */
	private void showFirstPopup(View view) {
		// The reference is cleared here, so the check below always holds and each click builds and
		// shows a new popup.
		if(selectFirstPopup != null){
			selectFirstPopup = null;
		}
		if(selectFirstPopup == null){
			View v = getLayoutInflater().inflate(R.layout.select_popupwindow, null);
			// Kept final so the item handler can map a clicked position back to its string.
			final List<String> list = getDataFirst();  
		    ListView selectListFirst=(ListView)v.findViewById(R.id.select_list);  
		    ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(mContext, R.layout.select_popupwindow_item, list);    
		    selectListFirst.setAdapter(arrayAdapter);
		    
		    // The popup is 100 dp wide and as high as its content. It is focusable (last argument
		    // true), so the list gets touch and key events.
		    selectFirstPopup=new PopupWindow(v,FunctionUtils.dip2px(mContext, 100),ViewGroup.LayoutParams.WRAP_CONTENT,true);
		    
		    selectFirstPopup.setOutsideTouchable(true);  
		    // With outside touch enabled, a background drawable is what lets a touch outside
		    // dismiss the popup on older Android versions; the empty BitmapDrawable provides one.
		    selectFirstPopup.setBackgroundDrawable(new BitmapDrawable());
		    //显示位置
		    selectFirstPopup.showAsDropDown(view, 0, -3);
		    
		    // Clicking position 1 puts the second list entry into the first field; the popup is
		    // then dismissed and its reference set back to null.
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
	/**
	 * 下拉地点选择框
	 */
	private void showSecondPop(View view) {
		// Follows the same flow as the first drop-down, using the place list and the second field.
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
	 * Builds a new three-entry list on each call, so each popup gets its own data.
	 */
	private List<String> getDataFirst() {
		List<String> list=new ArrayList<String>();  
        list.add("玄武区");  
        list.add("栖霞区");  
        list.add("白下区");  
        return list;
	}
	
	/**
	 * Also rebuilt on every open, with three entries.
	 */
	private List<String> getDataSecond() {
		List<String> list=new ArrayList<String>();  
        list.add("珠江路");  
        list.add("紫金山");  
        list.add("明孝陵"); 
        return list;
	}
}

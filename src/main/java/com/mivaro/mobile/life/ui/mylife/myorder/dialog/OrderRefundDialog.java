/*
 * Shows a refund dialog where tapping the reason row drops down a list of refund reasons, and
 * picking one copies it into the reason text. onCreate inflates the layout, then looks up the
 * views, then attaches listeners, and the listeners depend on those views already being found. The
 * confirm button only dismisses the dialog, and the chosen reason stays in the text view.
 */
package com.mivaro.mobile.life.ui.mylife.myorder.dialog;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.utils.FunctionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 申请退款
 * 
 */
public class OrderRefundDialog extends Dialog {
	private Context mContext;

	private TextView refundReasonTxt;
	private RelativeLayout refundReasonRl;
	private Button confirmRefundBtn;

	public OrderRefundDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_refund_dialog);
		initView();
		initListener();

	}

	private void initView() {
		refundReasonRl = (RelativeLayout) findViewById(R.id.refundReasonRl);
		refundReasonTxt = (TextView) findViewById(R.id.refundReasonTxt);
		confirmRefundBtn = (Button) findViewById(R.id.confirmRefundBtn);
	}

	private void initListener() {
		refundReasonRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFirstPopup(v);
			}
		});
		confirmRefundBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** PopupWindow展示一级下拉列表 */
	private PopupWindow selectFirstPopup = null;

	/**
	 * Builds a new popup on every tap: any earlier popup reference is dropped, then a focusable
	 * popup 218 dp wide is shown 3 px above the bottom edge of the tapped row. The BitmapDrawable
	 * background lets the outside-touch setting close the popup on platform versions where
	 * PopupWindow needs a background to handle outside touches.
	 */
	private void showFirstPopup(View parent) {
		if (null != selectFirstPopup) {

			selectFirstPopup = null;
		}
		if (null == selectFirstPopup) {
			View view = getLayoutInflater().inflate(R.layout.select_popupwindow, null);
			final List<String> list = getDataFirst();
			ListView lvSelect = (ListView) view.findViewById(R.id.select_list);
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, R.layout.select_popupwindow_item, list);
			lvSelect.setAdapter(arrayAdapter);
			selectFirstPopup = new PopupWindow(view, FunctionUtils.dip2px(mContext, 218), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			selectFirstPopup.setOutsideTouchable(true);
			selectFirstPopup.setBackgroundDrawable(new BitmapDrawable());
			selectFirstPopup.showAsDropDown(parent, 0, -3);
			lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View convertView, int position, long arg3) {

					// The list is final, so the click handler reads the same entries the adapter
					// shows. For example, position 2 sets the third reason.
					refundReasonTxt.setText(list.get(position));
					selectFirstPopup.dismiss();
					selectFirstPopup = null;
				}
			});

		}
	}

	/** 一级下拉数据 */
	private List<String> getDataFirst() {
		List<String> list = new ArrayList<String>();
		// Only the first six entries are copied, so the refund_reason array must hold at least
		// six. A shorter array throws ArrayIndexOutOfBoundsException here.
		String reasons[] = mContext.getResources().getStringArray(R.array.refund_reason);
		list.add(reasons[0]);
		list.add(reasons[1]);
		list.add(reasons[2]);
		list.add(reasons[3]);
		list.add(reasons[4]);
		list.add(reasons[5]);

		return list;
	}

}

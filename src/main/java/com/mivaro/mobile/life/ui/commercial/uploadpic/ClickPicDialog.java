/*
 * A dialog for managing one uploaded picture, with change, delete and cancel buttons. Change posts
 * a message carrying the item position as a string to the handler. Delete first asks for
 * confirmation through the host activity's displayAlertMessage, and only the confirm button posts
 * the delete message. The context must be a SuningLifeActivity. The one-argument constructor sets
 * no handler.
 */
package com.mivaro.mobile.life.ui.commercial.uploadpic;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeActivity;
import com.mivaro.mobile.life.SuningLifeHandleMessage;

/**
 * 商家照片管理小弹窗
 */
public class ClickPicDialog extends AlertDialog {

    private Button mBtnChangePic,mBtnDelItem,mBtnCancel;
    private Handler mHandler;
    private int mItemLocation;
    protected ClickPicDialog(Context context) {
        super(context);
        // The cast throws ClassCastException unless the dialog is created from a
        // SuningLifeActivity.
        mActivity = (SuningLifeActivity) context;
    }

    public ClickPicDialog(Context context, int theme, Handler aHandler) {
        super(context, theme);
        mHandler = aHandler;
        mActivity = (SuningLifeActivity) context;
    }
    public void setItemLocation(int aItemLocation){
        mItemLocation = aItemLocation;
    }
    private SuningLifeActivity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_click_pic);
        initComponent();
        setClickListener();
    }
    
    private void initComponent(){
        mBtnChangePic = (Button) findViewById(R.id.btnChangePic);
        mBtnDelItem = (Button) findViewById(R.id.btnDelItem);
        mBtnCancel = (Button) findViewById(R.id.btnCancel);
    }
    
    private void setClickListener(){
        mBtnChangePic.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = SuningLifeHandleMessage.MSG_PIC_UPLOAD_HANDLE_ITEM_CHANGE_PIC;
                msg.obj = mItemLocation+"";
                mHandler.sendMessage(msg);
                dismiss();
            }
        });
        
        mBtnDelItem.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
            	// The confirm callback reads mItemLocation when it runs, so it uses the position
            	// set on this dialog. The cancel callback does nothing.
            	mActivity.displayAlertMessage("确认删除吗?", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message msg = new Message();
		                msg.what = SuningLifeHandleMessage.MSG_PIC_UPLOAD_HANDLE_ITEM_DEL;
		                msg.obj = mItemLocation+"";
		                mHandler.sendMessage(msg);
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				}, "确认", "取消");
            	 // This dialog closes right after the confirmation prompt is shown, so the delete
            	 // message is sent later, only if the user confirms.
            	 dismiss();
            }
        });
        
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}

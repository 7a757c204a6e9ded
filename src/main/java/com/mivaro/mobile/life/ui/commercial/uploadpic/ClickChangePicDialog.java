/*
 * A small dialog offering camera, album or cancel for replacing one picture. The camera and album
 * buttons post a message to the Handler given at construction, with the item position as a decimal
 * string in obj, and then close the dialog. setItemLocation should be called before the dialog is
 * used, because the position defaults to 0.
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
import com.mivaro.mobile.life.SuningLifeHandleMessage;

/**
 * 图片修改的小弹窗
 * 
 */

public class ClickChangePicDialog extends AlertDialog {

    private Button mBtnFromCamera,mBtnFromAlbum,mBtnCancel;
    private Handler mHandler;
    /**
     * Defaults to 0 until setItemLocation is called, and is read when a button is tapped.
     */
    private int mItemLocation;
    public ClickChangePicDialog(Context context, int theme, Handler aHandler) {
        super(context, theme);
        mHandler = aHandler;
    }
    
    public void setItemLocation(int aItemLocation){
        mItemLocation = aItemLocation;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_click_change_pic);
        // The buttons must be found before listeners can be attached to them.
        initComponent();
        setClickListener();
    }
    
    private void initComponent(){
        mBtnFromCamera = (Button) findViewById(R.id.btnFromCamera);
        mBtnFromAlbum = (Button) findViewById(R.id.btnFromAlbum);
        mBtnCancel = (Button) findViewById(R.id.btnCancelChangePic);
    }
    
    private void setClickListener(){
        mBtnFromCamera.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = SuningLifeHandleMessage.MSG_HANDLE_CHANGE_PIC_FROM_CAMERA;
                // The position travels as a String, for example "3", so the receiving handler has
                // to parse it back.
                msg.obj = mItemLocation+"";
                mHandler.sendMessage(msg);
                dismiss();
            }
        });
        
        mBtnFromAlbum.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = SuningLifeHandleMessage.MSG_HANDLE_CHANGE_PIC_FROM_ALBUM;
                msg.obj = mItemLocation+"";
                mHandler.sendMessage(msg);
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

/*
 * Lets the user rate a service, write a short comment and attach up to five pictures, then submits
 * them through CommercialServiceCommentProcessor. One Handler is the hub: the upload adapter and
 * both picture dialogs post item positions and camera or album choices to it, and the processor
 * posts the submit outcome back to it. Changing a picture takes two steps: a change-picture
 * message stores the item position in mCurrentDealItemLocation, then onActivityResult decodes the
 * returned image into that entry of mUploadList. On submit, each item's bitmap is JPEG-compressed,
 * Base64-encoded and packed into a JSON array with its description.
 */
package com.mivaro.mobile.life.ui.commercial.commercialdetails;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.logical.commercial.CommercialServiceCommentProcessor;
import com.mivaro.mobile.life.ui.commercial.uploadpic.ClickChangePicDialog;
import com.mivaro.mobile.life.ui.commercial.uploadpic.ClickPicDialog;
import com.mivaro.mobile.life.ui.commercial.uploadpic.UploadItem;
import com.mivaro.mobile.life.ui.commercial.uploadpic.UploadPicAdapter;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.helper.Base64;
import com.mivaro.mobile.sdk.helper.LogX;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddServiceCommentActivity extends SuningLifeSlidingActivity{
	
	private RatingBar mRbStarNum;
	private Button mBtnUploadPic;
	private EditText mEtComment;
	private UploadPicAdapter mUploadAdapter;
	private ArrayList<UploadItem> mUploadList;
	private ClickPicDialog mClickPicDialog;
	private ClickChangePicDialog mClickChangePicDialog;
	private ListView mLvUploadItem;
	private Button mBtnContinueUpload;
	/**
	 * Position in mUploadList that the next camera or album result is written into; only the
	 * change-picture message sets it, so that message must come before the picture is picked.
	 */
	private int mCurrentDealItemLocation;
	private String mServiceId;
	private CommercialServiceCommentProcessor mCommercialServiceCommentProcessor;
	/**
	 * Content Uri of the MediaStore row the camera writes into; it is kept across the round trip
	 * so the result or cancel branch can read or delete it.
	 */
	private Uri imageFilePath; 
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message hides the progress dialog, including the picture-dialog and item
			// messages, not only submit results.
			hideProgressDialog();
			switch (msg.what) {
			case SuningLifeHandleMessage.MSG_COMMERCIAL_ADD_SERVICE_COMMENT_SUCCESS:
				displayToastShort("上传点评成功！");
				finish();
				break;
			case SuningLifeHandleMessage.MSG_COMMERCIAL_ADD_SERVICE_COMMENT_FAIL:
				// A server-side failure also closes the page, while the error case below leaves it
				// open so the user can retry.
				displayToastShort((String)msg.obj);
				finish();
				break;
			case SuningLifeHandleMessage.MSG_COMMERCIAL_ADD_SERVICE_COMMENT_ERROR:
				displayToastLong((String)msg.obj);
				break;

			case SuningLifeHandleMessage.MSG_HANDLE_CHANGE_PIC_FROM_CAMERA:
				try{
					Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					ContentValues values = new ContentValues(3); 
					values.put(MediaStore.Images.Media.DISPLAY_NAME, "pic_from_camera"); 
					values.put(MediaStore.Images.Media.DESCRIPTION, "get pic from camera"); 
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); 
					// Inserting an empty image row first gives the camera a content Uri to write
					// the full-size photo to, so the result is read from here rather than from the
					// returned Intent.
					imageFilePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
					startActivityForResult(imageIntent, 1);
				} catch(Exception e){
					// Covers both a failed insert and having no camera app to handle the capture
					// intent.
					displayToastLong("相机不可用！");
				}
				break;
			case SuningLifeHandleMessage.MSG_HANDLE_CHANGE_PIC_FROM_ALBUM:
				Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
				fileIntent.setType("image/*");
				startActivityForResult(fileIntent,0);
				break;
			case SuningLifeHandleMessage.MSG_PIC_UPLOAD_HANDLE_PIC_CLICK:
				// Item positions arrive in msg.obj as decimal strings, for example "2" for the
				// third item.
				mClickPicDialog.setItemLocation(Integer.parseInt((String)msg.obj));
				showPicClickDialog();
				break;
			case SuningLifeHandleMessage.MSG_PIC_UPLOAD_HANDLE_ITEM_DEL:
				delItem(Integer.parseInt((String)msg.obj));
				break;	
			case SuningLifeHandleMessage.MSG_PIC_UPLOAD_HANDLE_ITEM_CHANGE_PIC:
				mClickChangePicDialog.setItemLocation(Integer.parseInt((String)msg.obj));
				mCurrentDealItemLocation = Integer.parseInt((String)msg.obj);
				showChangePicClickDialog();
				break;	
			default:
				break;
			}
		}
	};
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commercial_service_comment);
		getData();
		setSubPageTitle("添加点评");
		cancleToLastPage(this);
		initComponent();
		initUploadList();
		initDialog();
		setOnClickListener();
	}
		@Override
			protected void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				// Request code 0 is the album pick started by the album message, and 1 is the
				// camera capture.
				if (requestCode == 0) {
					try{
						Uri thisUri = data.getData();
						String thePath = FunctionUtils.getAbsolutePathFromNoStandardUri(thisUri);
						// The second resolver is tried only when the first gives no path for the
						// returned Uri.
						if (TextUtils.isEmpty(thePath)) {
							thePath = FunctionUtils.getAbsoluteImagePath(thisUri, this);
						}
						// Only files whose extension maps to the "photo" content type are
						// accepted; a non-existent file is silently ignored.
						if(!"photo".equals(FunctionUtils.getContentType(FunctionUtils.getFileFormat(thePath)))){
							displayToastLong("请选择图片文件！");
						}else{
							File f = new File(thePath);
							if (f.exists()) {
								Bitmap bm = FunctionUtils.getBitmapFromSd(thePath);
								mUploadList.get(mCurrentDealItemLocation).bmUpload = bm;
								mUploadAdapter.notifyDataSetChanged();
							}
						}
					}catch(Exception e){
						// 设备原因无法获取图片时，仅提示用户
						displayToastLong("设备原因未获取图片！");
					}

				} else if (requestCode == 1 && resultCode != RESULT_OK) {
					// On a cancelled or failed capture the placeholder row inserted before
					// launching the camera is deleted, so no empty gallery entry is left behind.
					if (imageFilePath != null) {
						getContentResolver().delete(imageFilePath, null, null);
					}
				} else if (requestCode == 1) {
					try{
						BitmapFactory.Options op = new BitmapFactory.Options();
						// The first decode reads only the image dimensions into op, without
						// allocating pixels.
						op.inJustDecodeBounds = true;
						InputStream in = getContentResolver().openInputStream(imageFilePath);
						BitmapFactory.decodeStream(in, null, op);
						in.close();
						// The sample size comes from the bounds just read; the stream is then
						// reopened because the first decode consumed it.
						op.inSampleSize = FunctionUtils.computeSampleSize(op, -1, 14400);
						op.inJustDecodeBounds = false;
						in = getContentResolver().openInputStream(imageFilePath);
						Bitmap pic = BitmapFactory.decodeStream(in, null, op);
						in.close();
						mUploadList.get(mCurrentDealItemLocation).bmUpload = pic;
						mUploadAdapter.notifyDataSetChanged();
					}catch(Exception e){
						displayToastLong("设备原因未获取图片！");
					}
				}
			}
		private void initComponent(){
			mRbStarNum = (RatingBar)findViewById(R.id.rb_sumnum);  
			mEtComment = (EditText)findViewById(R.id.et_comment);
			mBtnUploadPic = (Button)findViewById(R.id.btn_filter_right);
			mBtnUploadPic.setVisibility(View.VISIBLE);
			mLvUploadItem = (ListView)findViewById(R.id.lvUploadItem);
			mBtnContinueUpload = (Button)findViewById(R.id.btnContinueUpload);
			mUploadAdapter = new UploadPicAdapter(this, mHandler, 2);
			mUploadList = new ArrayList<UploadItem>();
			mCommercialServiceCommentProcessor = new CommercialServiceCommentProcessor(mHandler);
		}
		
		private void setOnClickListener() {
			mBtnContinueUpload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UploadItem uploadItem = new UploadItem(AddServiceCommentActivity.this);
					// A new item starts without a bitmap, so it must get a picture before
					// submitting.
					mUploadList.add(uploadItem);
					updateUi();
				}
			});
			mBtnUploadPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isBitmapEmpty = false;
					// Holds the 1-based item number shown to the user, so a missing picture in the
					// first item reports "1".
					int bitmapEmptyItem = 0;
					for(int i = 0; i<mUploadList.size();i++){
						UploadItem item = mUploadList.get(i);
						// The scan stops at the first item without a picture, so description
						// lengths are checked only for the items before it.
						if(item.bmUpload ==null){
							isBitmapEmpty = true;
							bitmapEmptyItem = i+1;
							break;
						}
						if(item.picDesc.length()>50){
							displayToastShort("图片描述必须50字之内!");
							return;
						}
					}
					if(isBitmapEmpty){
						displayAlertMessage("上传图片项 "+bitmapEmptyItem+" 缺少图片！");
					}else{
						sendRequest();
					}
				}
			});
		}

	private void initDialog() {
		mClickPicDialog = new ClickPicDialog(this,R.style.customdialog,mHandler);
		mClickPicDialog.setCanceledOnTouchOutside(true);
		mClickPicDialog.getWindow().setWindowAnimations(R.style.dialogAnim);
		mClickChangePicDialog = new ClickChangePicDialog(this,R.style.customdialog,mHandler);
		mClickChangePicDialog.setCanceledOnTouchOutside(true);
		mClickChangePicDialog.getWindow().setWindowAnimations(R.style.dialogAnim);
	}

		private void showPicClickDialog(){
			mClickPicDialog.show();
			Window dialogWindow = mClickPicDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Shown first, then pinned to the bottom edge at full display width with height fitted
			// to content.
			dialogWindow.setGravity(Gravity.BOTTOM);
			Display display = getWindowManager().getDefaultDisplay(); 
			lp.width = display.getWidth();
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; 
			dialogWindow.setAttributes(lp);
		}
		private void showChangePicClickDialog() {
			mClickChangePicDialog.show();
			Window dialogWindow = mClickChangePicDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.BOTTOM);
			Display display = getWindowManager().getDefaultDisplay(); 
			lp.width = display.getWidth();
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; 
			dialogWindow.setAttributes(lp);
		}
		/**
		 * The list always starts with one empty item, and the adapter shares this same list
		 * instance.
		 */
		private void initUploadList(){
			UploadItem uploadItem = new UploadItem(this);
			mUploadList.add(uploadItem);
			mUploadAdapter.setAdapterData(mUploadList);
			mLvUploadItem.setAdapter(mUploadAdapter);
			mUploadAdapter.notifyDataSetInvalidated();
		}
		
		private void updateUi() {
			// Caps the list at five items: adding the fifth hides the add button, and deleting
			// back to four shows it again.
			if(mUploadList.size()>=5){
				mBtnContinueUpload.setVisibility(View.GONE);
			}else{
				mBtnContinueUpload.setVisibility(View.VISIBLE);
			}
			// Re-setting the adapter and then resizing the ListView to the total height of its
			// children makes every item visible without the list scrolling on its own.
			mLvUploadItem.setAdapter(mUploadAdapter);
			mUploadAdapter.notifyDataSetInvalidated();
			FunctionUtils.setListViewHeightBasedOnChildren(mLvUploadItem);
		}
	public void changePic(int itemLocation) {
		
	}
	public void delItem(int itemLocation) {
		// Removes by position as sent by the adapter; the remaining items shift down one index.
		mUploadList.remove(itemLocation);
		updateUi();
	}
	private String getBitmapStrBase64 (Bitmap bitmap){ 
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		// Quality 100 keeps full JPEG quality, so the payload size depends on the decoded bitmap
		// dimensions.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
		byte[] bytes = baos.toByteArray();
		return new String(Base64.encode(bytes, 0));
		
	}
	private String getUploadData(){
		JSONArray imgList = new JSONArray();
		for(int i = 0; i<mUploadList.size();i++){
			JSONObject itemObject = new JSONObject();
			try {
				// Each entry becomes {"imgBase64Str": ..., "desc": ...}; an item whose put fails
				// is logged and left out of the array.
				itemObject.put("imgBase64Str", getBitmapStrBase64(mUploadList.get(i).bmUpload));
				itemObject.put("desc", mUploadList.get(i).picDesc);
				imgList.put(itemObject);
			} catch (JSONException e) {
				LogX.je(this,e);
			}
			
		}
		return imgList.toString();
	}
	private void getData() {
		mServiceId = getIntent().getStringExtra("serviceInfoId");
	}
	private void sendRequest(){
		String custID = SuningLifeApplication.getInstance().globalCustNum;
		String name = SuningLifeApplication.getInstance().getUserNick();
		String avatar = SuningLifeApplication.getInstance().globalUserImageUrl;
		// A null or empty avatar URL falls back to the configured default image.
		if(avatar == null || "".equals(avatar)){
			avatar = SuningLifeConfig.getInstance().defaultUserImgUrl;
		}
		// Adding 0.5 before truncation rounds the rating, for example 3.5 becomes "4" and 3.4
		// becomes "3".
		String starNum = ""+(int)(mRbStarNum.getRating()+0.5);
		String comment = mEtComment.getText().toString();
		// The comment must be 1 to 50 characters; only then is the request sent and the progress
		// dialog shown until the handler reports back.
		if(comment.length()>50){
			displayToastShort("点评内容不能超过50字!");
		}else if(comment.length()<=0){
			displayToastShort("点评内容不能为空!");
		}else{
			mCommercialServiceCommentProcessor.sendRequest(mServiceId, custID, starNum, comment, name, avatar, getUploadData());
			displayProgressDialog("正在上传评论...");
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bitmaps not yet recycled are recycled and cleared when the page is destroyed.
		for(int i = 0; i<mUploadList.size();i++){
			if(mUploadList.get(i).bmUpload!=null){
				if(!mUploadList.get(i).bmUpload.isRecycled()){
					mUploadList.get(i).bmUpload.recycle();
					mUploadList.get(i).bmUpload=null;
				}
			}
		}
		
	}
}

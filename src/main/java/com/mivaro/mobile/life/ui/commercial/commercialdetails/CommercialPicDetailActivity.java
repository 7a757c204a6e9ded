/*
 * Displays one comment picture, loaded from a URL derived from the "imgUrl" extra, together with
 * its description, and lets the user save it to the device. The download button starts
 * FunctionUtils.downloadImage with this class's Handler and shows a progress dialog; the Handler
 * later clears that dialog, reports the outcome, and on success asks the media scanner to index
 * the saved file.
 */
package com.mivaro.mobile.life.ui.commercial.commercialdetails;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.utils.FunctionUtils;

/**
 * @Description:点评大图
 */
public class CommercialPicDetailActivity extends SuningLifeSlidingActivity {
	private Button mBtnDownload;
	private ImageView mIvPic;
	private ImageAsyncWorker mImageLoading;
	private EditText mEtComt;
	private String mFilePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commercial_pic_detail);
		setSubPageTitle(getIntent().getStringExtra("imgGroupName"));
		backToLastPage(this);
		initComponent();
	}
	private void initComponent()
	{
		mBtnDownload = (Button)findViewById(R.id.btn_filter_right_download);
		mBtnDownload.setVisibility(View.VISIBLE);
		mIvPic = (ImageView)findViewById(R.id.iv_pic_detail);
		mEtComt = (EditText)findViewById(R.id.et_img_desc);
		mImageLoading = new ImageAsyncWorker(this);
		mImageLoading.setLoadingImage(R.drawable.product_loading_big);
		String imageInfo = getIntent().getStringExtra("imgUrl");
		String comment = getIntent().getStringExtra("comment");
		// The same derived URL is used both to display the picture and to download it, so the
		// saved file matches what is shown.
		final String imageUrl = FunctionUtils.getImageUrl_600_400(imageInfo);
		mImageLoading.loadImage(imageUrl, mIvPic);
		mEtComt.setText(comment);
		mBtnDownload.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FunctionUtils.downloadImage(imageUrl, handler);
				displayProgressDialog("正在下载图片..");
				
			}});
		
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SuningLifeHandleMessage.MSG_DOWNLOAD_PIC_SUCCESS:
				hideProgressDialog();
				displayToastShort("下载图片成功");
				// On success msg.obj carries the local path of the saved file.
				mFilePath = (String) msg.obj;
				Uri data = Uri.parse("file:///" + mFilePath);
				// Scanning the saved file lets gallery apps list it without waiting for a full
				// media rescan.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						data));
				break;
			case SuningLifeHandleMessage.MSG_DOWNLOAD_PIC_FAIL:
				hideProgressDialog();
				displayToastShort("下载图片失败");
				break;
			default:
				break;
			}
			// Before Android 4.4 this runs for every message, including unknown codes, not only after a
			// download.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
						+ Environment.getExternalStorageDirectory())));
			}
		}

	};
}

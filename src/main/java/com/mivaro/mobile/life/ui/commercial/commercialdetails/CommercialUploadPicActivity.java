/*
 * Lets the user build a list of picture entries, each with an image, a description, a category and
 * a rating, and uploads them together as one JSON request for a branch. onCreate builds the views,
 * adds one starting entry, creates the three dialogs and wires up the buttons. After that, the
 * list adapter, the dialogs and the upload processor all report back through one Handler. It opens
 * the camera or gallery, records which entry is being edited, applies category choices and reacts
 * to the upload outcome. Pictures come back in onActivityResult and are stored on the entry at
 * mCurrentDealItemLocation; mUploadList is the shared state that the adapter shows, the upload
 * button validates and getUploadData serializes.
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
import android.widget.ListView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.logical.commercial.CommercialUploadPicProcessor;
import com.mivaro.mobile.life.models.commercial.CommercialImageGroupBean;
import com.mivaro.mobile.life.ui.commercial.uploadpic.ClickChangePicDialog;
import com.mivaro.mobile.life.ui.commercial.uploadpic.ClickPicDialog;
import com.mivaro.mobile.life.ui.commercial.uploadpic.SelectCategoryDialog;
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

/**
 * 上传图片
 */
public class CommercialUploadPicActivity extends SuningLifeSlidingActivity {

    private ListView mLvUploadItem;

    private Button mBtnUploadPic;

    private Button mBtnContinueUpload;

    private UploadPicAdapter mUploadAdapter;

    private ClickPicDialog mClickPicDialog;

    private ClickChangePicDialog mClickChangePicDialog;

    /**
     * Content URI of the MediaStore row created for the camera to write into; the handler sets it
     * before launching the camera, and onActivityResult reads it back or deletes it.
     */
    private Uri imageFilePath;

    /**
     * Index in mUploadList of the entry that the next camera or gallery result is written to; only
     * the change-picture message updates it.
     */
    private int mCurrentDealItemLocation;

    private SelectCategoryDialog mSelectCategoryDialog;

    private CommercialUploadPicProcessor mCommercialUploadPicProcessor;

    /**
     * The adapter holds this same list, so changes made here only appear after a notify call or
     * updateUi.
     */
    private ArrayList<UploadItem> mUploadList;

    private String mBranchId;

    /**
     * Categories passed in through the intent under "imageGroupList" and handed to the category
     * dialog.
     */
    public ArrayList<CommercialImageGroupBean> mImageGroupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commercial_upload_pic);
        setSubPageTitle("上传图片");
        backToLastPage(this);
        // Order matters here: initComponent creates the list and adapter that initUploadList
        // fills, and initDialog reads the intent extras that the category dialog needs.
        initComponent();
        initUploadList();
        initDialog();
        setOnClickListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the gallery pick; the returned URI is resolved to a file path, falling back
        // to the second FunctionUtils lookup when the first gives an empty path. The result code
        // is not checked, so any failure along the way, including missing data, lands in the catch
        // and shows a toast.
        if (requestCode == 0) {
            try {
                Uri thisUri = data.getData();
                String thePath = FunctionUtils.getAbsolutePathFromNoStandardUri(thisUri);
                if (TextUtils.isEmpty(thePath)) {
                    thePath = FunctionUtils.getAbsoluteImagePath(thisUri, CommercialUploadPicActivity.this);
                }
                String typeStr = FunctionUtils.getContentType(FunctionUtils
                        .getFileFormat(thePath));
                // Only paths whose format maps to the "photo" content type are accepted; anything
                // else leaves the entry unchanged.
                if (!"photo".equals(typeStr)) {
                    displayToastLong("请选择图片文件！");
                    return;
                }
                File file = new File(thePath);

                // If the resolved file does not exist, the entry silently keeps its old picture.
                if (file.exists()) {
                    Bitmap bitmap = FunctionUtils.getBitmapFromSd(thePath);
                    mUploadList.get(mCurrentDealItemLocation).bmUpload = bitmap;
                    mUploadAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                displayToastLong("设备原因未获取图片！");
            }
        } else if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                // On cancel, the empty MediaStore row inserted before launching the camera is
                // removed so it does not remain as a blank image entry.
                if (imageFilePath != null) {
                    this.getContentResolver().delete(imageFilePath, null, null);
                }
                return;
            }
            try {
                // Two-pass decode: the first pass with inJustDecodeBounds only fills in the image
                // dimensions without allocating pixels, and those dimensions drive the sample size
                // for the real decode. Each pass opens a fresh stream because the first one has
                // already been read through.
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                InputStream boundsStream = this.getContentResolver()
                        .openInputStream(imageFilePath);
                try {
                    BitmapFactory.decodeStream(boundsStream, null, op);
                } finally {
                    boundsStream.close();
                }
                /* 通过计算实现要缩放的比例 */
                op.inSampleSize = FunctionUtils.computeSampleSize(op, -1, 14400);
                // Bounds-only mode must be switched off here, otherwise decodeStream returns null
                // and the entry would get no bitmap.
                op.inJustDecodeBounds = false;
                InputStream picStream = this.getContentResolver()
                        .openInputStream(imageFilePath);
                Bitmap pic;
                try {
                    pic = BitmapFactory.decodeStream(picStream, null, op);
                } finally {
                    picStream.close();
                }
                mUploadList.get(mCurrentDealItemLocation).bmUpload = pic;
                mUploadAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                displayToastLong("设备原因未获取图片！");
            }
        }
    }

    /***
     * 初始化ui
     */
    private void initComponent() {
        mBtnUploadPic = (Button) findViewById(R.id.btn_filter_right);
        mBtnUploadPic.setVisibility(View.VISIBLE);
        mLvUploadItem = (ListView) findViewById(R.id.lvUploadItem);
        mBtnContinueUpload = (Button) findViewById(R.id.btnContinueUpload);
        // The adapter posts item events (picture tap, delete, category) to mHandler, which is a
        // field initializer and therefore already exists at this point.
        mUploadAdapter = new UploadPicAdapter(this, mHandler, 3);
        mUploadList = new ArrayList<UploadItem>();
        // The processor reports the upload result back through the same handler, as the success,
        // fail or error message.
        mCommercialUploadPicProcessor = new CommercialUploadPicProcessor(mHandler);
    }

    /***
     * 设置监听器
     */
    private void setOnClickListener() {
        mBtnContinueUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加一个上传项
                UploadItem uploadItem = new UploadItem(CommercialUploadPicActivity.this);
                mUploadList.add(uploadItem);
                updateUi();
            }
        });
        mBtnUploadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation walks the entries in order and stops at the first problem. An entry
                // without a picture ends the loop and is reported after it. Entries before it must
                // have a description of 1 to 50 characters and a chosen category, or a toast is
                // shown and nothing is sent. Example: with entry 1 complete and entry 2 missing
                // its picture, the loop breaks at i = 1, the alert names item 2, and entry 3 is
                // never checked.
                boolean isBitmapEmpty = false;
                int bitmapEmptyItem = 0;

                if (mUploadList.size() == 0) {
                    displayToastShort("最少上传一张图片!");
                } else {
                    for (int i = 0; i < mUploadList.size(); i++) {
                        UploadItem item = mUploadList.get(i);
                        if (item.bmUpload == null) {
                            isBitmapEmpty = true;
                            bitmapEmptyItem = i + 1;
                            break;
                        } else if (!item.picDesc.equals("") && item.picDesc.length() <= 50) {
                            // "请选择分类" is the placeholder name an entry keeps until the category
                            // dialog sets imgGroupName.
                            if (item.imgGroupName.equals("请选择分类")) {
                                displayToastShort("请选择分类");
                                return;
                            }
                        } else {
                            displayToastShort("图片描述必须在0-50字之间!");
                            return;
                        }
                    }

                    if (isBitmapEmpty) {
                        displayAlertMessage("上传图片项 " + bitmapEmptyItem + " 缺少图片！");
                    } else {
                        // Every picture is encoded on the UI thread inside getUploadData before
                        // the request is handed over; the progress dialog is hidden by whichever
                        // handler message arrives next.
                        mCommercialUploadPicProcessor.sendRequest(mBranchId, getUploadData());
                        displayProgressDialog("正在上传图片...");
                    }
                }
            }
        });
    }

    /***
     * 初始化dialog
     */
    private void initDialog() {
        // Both values come from the starting intent; mBranchId stays null if "branchId" is absent,
        // and it is only read when the upload is sent.
        mImageGroupList = getIntent().getParcelableArrayListExtra("imageGroupList");
        mBranchId = getIntent().getStringExtra("branchId");

        mClickPicDialog = new ClickPicDialog(this, R.style.customdialog, mHandler);
        mClickPicDialog.setCanceledOnTouchOutside(true);
        mClickPicDialog.getWindow().setWindowAnimations(R.style.dialogAnim);
        mClickChangePicDialog = new ClickChangePicDialog(this, R.style.customdialog, mHandler);
        mClickChangePicDialog.setCanceledOnTouchOutside(true);
        mClickChangePicDialog.getWindow().setWindowAnimations(R.style.dialogAnim);
        mSelectCategoryDialog = new SelectCategoryDialog(this, R.style.dialogListView, mHandler,
                mImageGroupList);
        mSelectCategoryDialog.setCanceledOnTouchOutside(true);
        mSelectCategoryDialog.getWindow().setWindowAnimations(R.style.dialogAnimLeftAndRight);
    }

    /**
     * 展示相机、相册对话框
     */
    private void showPicClickDialog() {
        // The dialog is shown first and its window is sized afterwards: anchored to the bottom
        // edge, full display width, height fitted to its content.
        mClickPicDialog.show();
        Window dialogWindow = mClickPicDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        Display display = getWindowManager().getDefaultDisplay();
        lp.width = display.getWidth();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Same placement as the camera/album dialog, used for an entry that already has a picture.
     */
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
     * Centred vertically instead of at the bottom, with the same full-width sizing.
     */
    private void showSelectCategoryDialog() {
        mSelectCategoryDialog.show();
        Window dialogWindow = mSelectCategoryDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
        Display display = getWindowManager().getDefaultDisplay();
        lp.width = display.getWidth();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /***
     * 初始化上传项
     */
    private void initUploadList() {
        // The screen starts with one empty entry so the user always has something to fill in.
        UploadItem uploadItem = new UploadItem(this);
        mUploadList.add(uploadItem);
        mUploadAdapter.setAdapterData(mUploadList);
        mLvUploadItem.setAdapter(mUploadAdapter);
        mUploadAdapter.notifyDataSetInvalidated();
    }

    /**
     * Called after every add or delete; it re-sets the adapter and has FunctionUtils recompute the
     * ListView height from its rows so the list matches the new entry count.
     */
    private void updateUi() {
        // 判断按钮是否显示
        if (mUploadList.size() >= 5) {
            // With five or more entries the continue button is hidden, which caps adding at five;
            // deleting an entry brings it back.
            mBtnContinueUpload.setVisibility(View.GONE);
        } else {
            mBtnContinueUpload.setVisibility(View.VISIBLE);
        }
        mLvUploadItem.setAdapter(mUploadAdapter);
        mUploadAdapter.notifyDataSetInvalidated();
        FunctionUtils.setListViewHeightBasedOnChildren(mLvUploadItem);
    }

    /**
     * Every message first hides the progress dialog, because upload results arrive here as well as
     * UI events. Item messages carry the entry index as a String in msg.obj, which is parsed with
     * Integer.parseInt.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            switch (msg.what) {
                case SuningLifeHandleMessage.MSG_HANDLE_CHANGE_PIC_FROM_CAMERA:
                    // 启动相机
                    try {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera is given an output URI from a new MediaStore row, so
                        // onActivityResult reads the full image from imageFilePath instead of
                        // relying on returned data.
                        ContentValues values = new ContentValues(3);
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, "pic_from_camera");
                        values.put(MediaStore.Images.Media.DESCRIPTION, "get pic from camera");
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        imageFilePath = CommercialUploadPicActivity.this.getContentResolver()
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
                        startActivityForResult(cameraIntent, 1);
                    } catch (Exception e) {
                        displayToastLong("相机不可用！");
                    }
                    break;

                case SuningLifeHandleMessage.MSG_HANDLE_CHANGE_PIC_FROM_ALBUM:
                    // 打开相册
                    Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                    getAlbum.setType("image/*");
                    startActivityForResult(getAlbum, 0);
                    break;

                case SuningLifeHandleMessage.MSG_PIC_UPLOAD_HANDLE_PIC_CLICK:
                    // Passes the tapped entry index to the camera/album dialog before showing it.
                    mClickPicDialog.setItemLocation(Integer.parseInt((String) msg.obj));
                    showPicClickDialog();
                    break;
                case SuningLifeHandleMessage.MSG_PIC_UPLOAD_HANDLE_ITEM_CHANGE_PIC:
                    mClickChangePicDialog.setItemLocation(Integer.parseInt((String) msg.obj));
                    // This is the only place that sets which entry the next picture result
                    // replaces.
                    mCurrentDealItemLocation = Integer.parseInt((String) msg.obj);
                    showChangePicClickDialog();
                    break;
                case SuningLifeHandleMessage.MSG_PIC_UPLOAD_HANDLE_ITEM_DEL:
                    delItem(Integer.parseInt((String) msg.obj));
                    break;
                case SuningLifeHandleMessage.MSG_PIC_UPLOAD_CHANGE_CATEGORY:
                    mSelectCategoryDialog.setItemLocation(Integer.parseInt((String) msg.obj));
                    showSelectCategoryDialog();
                    break;
                case SuningLifeHandleMessage.MSG_PIC_UPLOAD_SELECT_CATEGORY_RESULT:
                    // 分类已选择
                    Bundle b = (Bundle) msg.obj;
                    // The category dialog replies with a Bundle holding the entry position as a
                    // String plus the chosen group id and name.
                    int itemPosition = Integer.parseInt(b.getString("position"));
                    mUploadList.get(itemPosition).categoryId = b.getString("imgGroupId");
                    mUploadList.get(itemPosition).imgGroupName = b.getString("imgGroupName");
                    mUploadAdapter.notifyDataSetChanged();
                    break;

                // On success the screen closes; the fail and error messages only show the
                // processor's text and leave the entries in place for another try.
                case SuningLifeHandleMessage.MSG_COMMERCIAL_UPLOAD_PIC_SUCCESS:
                    displayToastShort("上传图片成功！");
                    finish();
                    break;
                case SuningLifeHandleMessage.MSG_COMMERCIAL_UPLOAD_PIC_FAIL:
                    displayToastLong((String) msg.obj);
                    break;
                case SuningLifeHandleMessage.MSG_COMMERCIAL_UPLOAD_PIC_ERROR:
                    displayToastLong((String) msg.obj);
                    break;
                default:
                    break;
            }
        };
    };

    public void changePic(int itemLocation) {

    }

    /**
     * Removing shifts later entries down one index; updateUi then redraws the list and may show
     * the continue button again.
     */
    public void delItem(int itemLocation) {
        mUploadList.remove(itemLocation);
        updateUi();
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 100 and passes the bytes to the Base64 helper with
     * flag 0.
     */
    private String getBitmapStrBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        return new String(Base64.encode(bytes, 0));
    }

    /**
     * Builds a JSON array with one object per entry, in list order, holding the Base64 picture,
     * the description, the category id and the rating converted to a string. An entry whose put
     * throws JSONException is logged and left out of the array.
     */
    private String getUploadData() {
        JSONArray imgList = new JSONArray();

        for (int i = 0; i < mUploadList.size(); i++) {

            JSONObject itemObject = new JSONObject();
            try {
                itemObject.put("imgBase64Str", getBitmapStrBase64(mUploadList.get(i).bmUpload));
                itemObject.put("desc", mUploadList.get(i).picDesc);
                itemObject.put("categoryId", mUploadList.get(i).categoryId);
                itemObject.put("imgScore", mUploadList.get(i).picRating + "");
                imgList.put(itemObject);
            } catch (JSONException e) {
                LogX.je(this, e);
            }
        }
        return imgList.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles each entry's bitmap and clears the reference so the pixel memory is released
        // when the screen goes away; null or already-recycled bitmaps are skipped.
        for (int i = 0; i < mUploadList.size(); i++) {
            if (mUploadList.get(i).bmUpload != null && !mUploadList.get(i).bmUpload.isRecycled()) {
                mUploadList.get(i).bmUpload.recycle();
                mUploadList.get(i).bmUpload = null;
            }
        }
    }

}

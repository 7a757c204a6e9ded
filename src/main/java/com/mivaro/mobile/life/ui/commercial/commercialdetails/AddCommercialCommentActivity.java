/*
 * Runs the screen where a user posts a rating comment for a commercial branch. The user enters an
 * average cost and a text, rates up to four dimensions with radio groups, and can attach pictures,
 * each with a description, a category and a score. onCreate reads the intent extras, builds the
 * views, seeds the picture list, creates the dialogs and wires the listeners, in that order,
 * because each step uses objects the earlier ones made. A single Handler receives messages from
 * the dialogs, the upload adapter and AddCommercialCommentProcessor and routes them to pickers,
 * list edits and result handling. mCurrentDealItemLocation links a picture-change message to the
 * later onActivityResult call.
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
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.logical.commercial.AddCommercialCommentProcessor;
import com.mivaro.mobile.life.models.commercial.CommercialComtDimensionsBean;
import com.mivaro.mobile.life.models.commercial.CommercialImageGroupBean;
import com.mivaro.mobile.life.models.home.CategoryBean;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :商圈添加点评页面
 */
public class AddCommercialCommentActivity extends SuningLifeSlidingActivity implements RadioGroup.OnCheckedChangeListener {

    private TextView mTvBold;
    // 人均消费 评论内容
    private EditText mEtAvgcost, mEtComment;
    /**
     * Five backgrounds for a rating group, indexed by the selected button position taken from
     * mCmts, so a group shows bar1 for its first button and bar5 for its fifth.
     */
    public static int[] mBgRes = {
        R.drawable.addcomment_bar1,
        R.drawable.addcomment_bar2,
        R.drawable.addcomment_bar3,
        R.drawable.addcomment_bar4,
        R.drawable.addcomment_bar5};
    private RatingBar mRbStarnum;
    /**
     * One group per rating dimension: slot i matches mComtDimensionList position i, mCmts[i],
     * mLinearLayouts[i] and mTvServiceNames[i].
     */
    private RadioGroup[] mRadioGroups;
    //评分项
    private TextView[] mTvServiceNames;
    /**
     * Rows that hold each dimension's name and radio group; initComponent makes visible only as
     * many as there are dimensions.
     */
    private LinearLayout[] mLinearLayouts;
    private UploadPicAdapter mUploadAdapter;
    /**
     * Position in mUploadList whose picture is being replaced; set when the change-picture message
     * arrives and read in onActivityResult to decide which item gets the decoded bitmap.
     */
    private int mCurrentDealItemLocation;
    /**
     * MediaStore entry created before the camera starts; the camera writes the photo there, and
     * onActivityResult either decodes it or deletes it when the capture did not succeed.
     */
    private Uri imageFilePath;
    private ClickPicDialog mClickPicDialog;
    private ClickChangePicDialog mClickChangePicDialog;
    private SelectCategoryDialog mSelectCategoryDialog;
    private ListView mLvUploadItem;


    /**
     * Backing data for mUploadAdapter; created in initComponent and changed only through the add
     * button, delItem and the category and picture results.
     */
    private ArrayList<UploadItem> mUploadList;
    private Button mBtnContinueUpload, mBtnUploadPic;
    /**
     * Selected button index per dimension, 0-based; the request sends each value plus one, so the
     * first button scores 1 and the fifth scores 5.
     */
    private int[] mCmts;

    private ArrayList<CommercialImageGroupBean> mImageGroupList;
    private List<CategoryBean> mServiceItems;

    /**
     * Slot of the group changed last, -1 until the first check; onCheckedChanged sets it before
     * updateRG reads it.
     */
    private int mIndex = -1;
    private ArrayList<CommercialComtDimensionsBean> mComtDimensionList;

    private AddCommercialCommentProcessor mAddCommentProcessor;

    private String mCommercialBranchId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commercial_comment_rating);
        setSubPageTitle("添加点评");
        cancleToLastPage(AddCommercialCommentActivity.this);
        // getData must run first because initComponent and initDialog read the lists it loads;
        // initComponent creates mUploadList and the adapter that initUploadList then fills.
        getData();
        initComponent();
        initUploadList();
        initDialog();
        setOnClickListener();
    }

    /**
     * 初始化Dialog
     */
    private void initDialog() {

        // Every dialog gets mHandler, so the user's choices in them come back to this activity as
        // messages, not callbacks.
        mClickPicDialog = new ClickPicDialog(this, R.style.customdialog, mHandler);
        mClickPicDialog.setCanceledOnTouchOutside(true);
        mClickPicDialog.getWindow().setWindowAnimations(R.style.dialogAnim);

        mClickChangePicDialog = new ClickChangePicDialog(this, R.style.customdialog, mHandler);
        mClickChangePicDialog.setCanceledOnTouchOutside(true);
        mClickChangePicDialog.getWindow().setWindowAnimations(R.style.dialogAnim);

        // The category dialog offers the image groups passed in through the intent and reports the
        // choice as MSG_PIC_UPLOAD_SELECT_CATEGORY_RESULT.
        mSelectCategoryDialog = new SelectCategoryDialog(this, R.style.dialogListView, mHandler, mImageGroupList);
        mSelectCategoryDialog.setCanceledOnTouchOutside(true);
        mSelectCategoryDialog.getWindow().setWindowAnimations(R.style.dialogAnimLeftAndRight);

    }

    private void setOnClickListener() {
        mBtnContinueUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //添加一个图片上传项，并适应listview的高度
                UploadItem uploadItem = new UploadItem(AddCommercialCommentActivity.this);
                // Appends an empty item; updateListHeight then hides this button once the list
                // reaches five items.
                mUploadList.add(uploadItem);
                updateListHeight();
            }
        });
        mBtnUploadPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Walks the items in order. The first item with no bitmap ends the loop and is
                // reported by its 1-based number, while a description, category or score problem
                // shows a toast and returns at once. For example, with item 1 complete and item 2
                // missing its picture, the alert names item 2.
                boolean isBitmapEmpty = false;
                int bitmapEmptyItem = 0;
                for (int i = 0; i < mUploadList.size(); i++) {
                    UploadItem item = mUploadList.get(i);
                    if (item.bmUpload == null) {
                        isBitmapEmpty = true;
                        bitmapEmptyItem = i + 1;
                        break;
                    } else if (item.picDesc.length() > 50) {
                        displayToastShort("图片描述必须50字之内!");
                        return;
                    } else if (item.imgGroupName.equals("请选择分类")) {
                        displayToastShort("请选择分类");
                        return;
                    } else if (item.picRating == 0) {
                        displayToastShort("请添加图片评分");
                        return;
                    }

                }
                // An empty list skips the loop entirely and goes straight to sendRequest, which is
                // what happens when no image groups were supplied.
                if (isBitmapEmpty) {
                    displayAlertMessage("上传图片项 " + bitmapEmptyItem + " 缺少图片！");
                } else {
                    sendRequest();
                }
            }

        });

        // Both fields use the same rule: the upload button is enabled only while both the comment
        // and the average cost are non-empty. Each field needs its own watcher because either one
        // may be the last to change.
        mEtComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mEtComment.getText().toString().equals("") || mEtAvgcost.getText().toString().equals("")) {
                    mBtnUploadPic.setEnabled(false);
                } else {
                    mBtnUploadPic.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEtAvgcost.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mEtComment.getText().toString().equals("") || mEtAvgcost.getText().toString().equals("")) {
                    mBtnUploadPic.setEnabled(false);
                } else {
                    mBtnUploadPic.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 弹出从本地选择相片和拍照dialog
     */
    private void showPicClickDialog() {
        // The dialog is shown before its window attributes are read, then pinned to the bottom at
        // full display width with content height.
        mClickPicDialog.show();
        Window dialogWindow = mClickPicDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        Display display = getWindowManager().getDefaultDisplay();
        lp.width = display.getWidth(); //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * 弹出选择图片分类的dialog
     */
    private void showSelectCategoryDialog() {

        mSelectCategoryDialog.show();
        Window dialogWindow = mSelectCategoryDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Same sizing as the picture dialogs but centered vertically.
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
        Display display = getWindowManager().getDefaultDisplay();
        lp.width = display.getWidth(); //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * 弹出更换图片dialog
     */
    private void showChangePicClickDialog() {
        mClickChangePicDialog.show();
        Window dialogWindow = mClickChangePicDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        Display display = getWindowManager().getDefaultDisplay();
        lp.width = display.getWidth(); //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * 初始化图片上传列表
     */
    private void initUploadList() {
        // Seeds one item only when categories exist; otherwise initComponent has already hidden
        // the list and its add button, and the upload sends an empty JSON array.
        if (mImageGroupList.size() > 0) {
            //初始化第一个项
            UploadItem uploadItem = new UploadItem(this);
            mUploadList.add(uploadItem);
            mUploadAdapter.setAdapterData(mUploadList);
            mLvUploadItem.setAdapter(mUploadAdapter);
            mUploadAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * 重新上传图片
     */
    public void changePic(int itemLocation) {
    }

    /**
     * 删除指定位置的项目
     */
    public void delItem(int itemLocation) {
        // Removes by list position; updateListHeight then rebinds the adapter, resizes the list
        // and shows the add button again once fewer than five items remain.
        mUploadList.remove(itemLocation);
        updateListHeight();
    }

    /**
     * Dispatches all messages for this screen. Each one first hides the progress dialog, including
     * those that come from the picture dialogs. Item positions arrive in msg.obj as strings and
     * are turned into ints with Integer.parseInt.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            switch (msg.what) {
                // Success and failure both close the screen; an error only shows its text, leaving
                // the form open so the user can resend.
                case SuningLifeHandleMessage.MSG_COMMERCIAL_ADD_COMMERCIAL_COMMENT_SUCCESS:
                    displayToastShort("上传评论成功");
                    finish();
                    break;
                case SuningLifeHandleMessage.MSG_COMMERCIAL_ADD_COMMERCIAL_COMMENT_FAIL:
                    displayToastShort((String) msg.obj);
                    finish();
                    break;
                case SuningLifeHandleMessage.MSG_COMMERCIAL_ADD_COMMERCIAL_COMMENT_ERROR:
                    displayToastLong((String) msg.obj);
                    break;
                case SuningLifeHandleMessage.MSG_HANDLE_CHANGE_PIC_FROM_ALBUM: {
                    // Request code 0 pairs with the album branch of onActivityResult.
                    Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                    getAlbum.setType("image/*");
                    startActivityForResult(getAlbum, 0);
                }
                break;
                case SuningLifeHandleMessage.MSG_HANDLE_CHANGE_PIC_FROM_CAMERA: {
                    //开启照相机拍照，并将照片显示在控件上
                    try {
                        // Inserts an empty MediaStore row first and passes its Uri as
                        // EXTRA_OUTPUT, so the camera writes the full image there; request code 1
                        // pairs with the camera branches of onActivityResult. Any exception, such
                        // as having no camera app to start, ends in a toast.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        ContentValues values = new ContentValues(3);
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, "pic_from_camera");
                        values.put(MediaStore.Images.Media.DESCRIPTION, "get pic from camera");
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        imageFilePath = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        displayToastLong("相机不可用！");
                    }
                }
                break;
                case SuningLifeHandleMessage.MSG_PIC_UPLOAD_HANDLE_PIC_CLICK: {
                    mClickPicDialog.setItemLocation(Integer.parseInt((String) msg.obj));
                    showPicClickDialog();
                }
                break;
                case SuningLifeHandleMessage.MSG_PIC_UPLOAD_HANDLE_ITEM_DEL: {
                    delItem(Integer.parseInt((String) msg.obj));
                }
                break;
                case SuningLifeHandleMessage.MSG_PIC_UPLOAD_HANDLE_ITEM_CHANGE_PIC: {
                    mClickChangePicDialog.setItemLocation(Integer.parseInt((String) msg.obj));
                    // Recorded here so onActivityResult knows which item receives the new bitmap.
                    mCurrentDealItemLocation = Integer.parseInt((String) msg.obj);
                    showChangePicClickDialog();
                }
                break;
                case SuningLifeHandleMessage.MSG_PIC_UPLOAD_CHANGE_CATEGORY: {

                    mSelectCategoryDialog.setItemLocation(Integer.parseInt((String) msg.obj));
                    showSelectCategoryDialog();
                }
                break;
                case SuningLifeHandleMessage.MSG_PIC_UPLOAD_SELECT_CATEGORY_RESULT: {

                    // The category dialog returns a Bundle with position, imgGroupName, imgGroupId
                    // and categoryId. The position is a string, and the other three are copied
                    // onto that item before the list redraws.
                    Bundle bundle = (Bundle) msg.obj;
                    int itemPosition = Integer.parseInt(bundle.getString("position"));
                    mUploadList.get(itemPosition).imgGroupName = bundle.getString("imgGroupName");
                    mUploadList.get(itemPosition).imgGroupId = bundle.getString("imgGroupId");
                    mUploadList.get(itemPosition).categoryId = bundle.getString("categoryId");
                    mUploadAdapter.notifyDataSetChanged();

                }
                break;
                default:
                    break;

            }
        }
    };

    private void initComponent() {
        mEtAvgcost = (EditText) findViewById(R.id.et_avgprice);
        mEtComment = (EditText) findViewById(R.id.et_comment);
        mRbStarnum = (RatingBar) findViewById(R.id.rb_sumnum);
        // The overall rating starts at 1 star, the value updateRating gives when every dimension
        // keeps its first button.
        mRbStarnum.setRating(1);
        mTvBold = (TextView) findViewById(R.id.tv_bold);
        TextPaint tpaint = mTvBold.getPaint();
        tpaint.setFakeBoldText(true); // 设置是否为粗体文字

        //评分项
        mRadioGroups = new RadioGroup[4];
        mRadioGroups[0] = (RadioGroup) findViewById(R.id.rg_cmt1);
        mRadioGroups[1] = (RadioGroup) findViewById(R.id.rg_cmt2);
        mRadioGroups[2] = (RadioGroup) findViewById(R.id.rg_cmt3);
        mRadioGroups[3] = (RadioGroup) findViewById(R.id.rg_cmt4);

        mLinearLayouts = new LinearLayout[4];
        mLinearLayouts[0] = (LinearLayout) findViewById(R.id.ll1);
        mLinearLayouts[1] = (LinearLayout) findViewById(R.id.ll2);
        mLinearLayouts[2] = (LinearLayout) findViewById(R.id.ll3);
        mLinearLayouts[3] = (LinearLayout) findViewById(R.id.ll4);

        mTvServiceNames = new TextView[4];
        mTvServiceNames[0] = (TextView) findViewById(R.id.tv1);
        mTvServiceNames[1] = (TextView) findViewById(R.id.tv2);
        mTvServiceNames[2] = (TextView) findViewById(R.id.tv3);
        mTvServiceNames[3] = (TextView) findViewById(R.id.tv4);

        // Shows and labels one row per dimension; rows beyond the dimension count keep the
        // visibility set in the layout.
        for (int i = 0; i < mComtDimensionList.size(); i++) {
            mTvServiceNames[i].setText(mComtDimensionList.get(i).comtDimnName);
            mLinearLayouts[i].setVisibility(View.VISIBLE);
        }

        mRadioGroups[0].setOnCheckedChangeListener(this);
        mRadioGroups[1].setOnCheckedChangeListener(this);
        mRadioGroups[2].setOnCheckedChangeListener(this);
        mRadioGroups[3].setOnCheckedChangeListener(this);

        mBtnUploadPic = (Button) findViewById(R.id.btn_filter_right);
        mBtnUploadPic.setVisibility(View.VISIBLE);
        mBtnUploadPic.setEnabled(false);

        mLvUploadItem = (ListView) findViewById(R.id.lvUploadItem);
        mBtnContinueUpload = (Button) findViewById(R.id.btnContinueUpload);


        // With no image groups there is nothing to categorize pictures into, so picture upload is
        // hidden.
        if (mImageGroupList.size() == 0) {
            mLvUploadItem.setVisibility(View.GONE);
            mBtnContinueUpload.setVisibility(View.GONE);
        }
        // The adapter, the list and the processor all share mHandler, which makes it the single
        // place their events are handled.
        mUploadAdapter = new UploadPicAdapter(this, mHandler, 1);
        mUploadList = new ArrayList<UploadItem>();
        mAddCommentProcessor = new AddCommercialCommentProcessor(mHandler);

        // Sets each visible group to its starting look: the first background, each button tagged
        // with its index for onCheckedChanged to read back, and the first button highlighted to
        // match the default selection of 0.
        for (int i = 0; i < mComtDimensionList.size(); i++) {
            int count = mRadioGroups[i].getChildCount();
            mRadioGroups[i].setBackgroundResource(mBgRes[0]);
            for (int j = 0; j < count; j++) {
                RadioButton rb = (RadioButton) mRadioGroups[i].getChildAt(j);
                rb.setTag(j);
                rb.setButtonDrawable(mDrawable1);

                if (j == 0) {
                    rb.setBackgroundDrawable(mDrawable0);
                } else {
                    rb.setBackgroundDrawable(mDrawable1);
                }

            }
        }

        // Every dimension starts at index 0, which the request sends as score 1.
        mCmts = new int[]{0, 0, 0, 0};
    }

    /**
     * Request code 0 is the album pick, and code 1 is the camera capture, split by whether the
     * result was RESULT_OK.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 如果是本地图库
        if (requestCode == 0) {
            try {
                Uri thisUri = data.getData();
                //根据本地选取的图片获取它的绝对路径
                String thePath = FunctionUtils.getAbsolutePathFromNoStandardUri(thisUri);
                // 如果是标准Uri
                if (TextUtils.isEmpty(thePath)) {
                    thePath = FunctionUtils.getAbsoluteImagePath(thisUri, AddCommercialCommentActivity.this);
                }

                //如果选取的图片格式不支持
                if (!"photo".equals(FunctionUtils.getContentType(FunctionUtils.getFileFormat(thePath)))) {
                    displayToastLong("请选择图片文件！");
                    return;
                }
                File file = new File(thePath);
                // The item's bitmap is replaced only when the resolved file exists; otherwise the
                // item is left unchanged with no message.
                if (file.exists()) {
                    Bitmap bitmap = FunctionUtils.getBitmapFromSd(thePath);
                    mUploadList.get(mCurrentDealItemLocation).bmUpload = bitmap;
                    mUploadAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                displayToastLong("设备原因未获取图片！");
            }
        }
        else if (requestCode == 1 && resultCode != RESULT_OK) {
            // When the capture is cancelled or fails, the MediaStore row inserted before launch is
            // deleted so an empty entry is not left behind.
            if (imageFilePath != null) {
                getContentResolver().delete(imageFilePath, null, null);
            }
        }
        //如果是相机上传图片
        else if (requestCode == 1) {
            try {
                // Decodes in two passes. The first pass, with inJustDecodeBounds, reads only the
                // image size, and computeSampleSize turns it into inSampleSize. The second pass
                // decodes the scaled-down bitmap, which is why the stream is opened a second time
                // after the first was consumed.
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                InputStream in = getContentResolver().openInputStream(imageFilePath);
                BitmapFactory.decodeStream(in, null, op);
                in.close();
                op.inSampleSize = FunctionUtils.computeSampleSize(op, -1, 14400);
                op.inJustDecodeBounds = false;
                in = getContentResolver().openInputStream(imageFilePath);
                Bitmap pic = BitmapFactory.decodeStream(in, null, op);
                in.close();
                mUploadList.get(mCurrentDealItemLocation).bmUpload = pic;
                mUploadAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                displayToastLong("设备原因未获取图片！");
            }
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button's tag is its index within its group, set in initComponent; the group
        // id picks which slot of mCmts takes it.
        RadioButton rb = (RadioButton) findViewById(checkedId);
        int select = (Integer) rb.getTag();
        switch (group.getId()) {
            case R.id.rg_cmt1:
                mCmts[0] = select;
                mIndex = 0;
                break;

            case R.id.rg_cmt2:
                mCmts[1] = select;
                mIndex = 1;
                break;

            case R.id.rg_cmt3:
                mCmts[2] = select;
                mIndex = 2;
                break;

            case R.id.rg_cmt4:
                mCmts[3] = select;
                mIndex = 3;
                break;

        }

        // updateRG uses the mIndex just set, and updateRating then recomputes the overall stars
        // from all of mCmts.
        updateRG();
        updateRating();
    }

    /**
     * Repaints only the group that changed. For example, choosing its third button gives mCmts 2,
     * so the group background becomes mBgRes[2], that button gets mDrawable0 and the other buttons
     * get mDrawable1.
     */
    private void updateRG() {
        RadioGroup rg = mRadioGroups[mIndex];
        rg.setBackgroundResource(mBgRes[mCmts[mIndex]]);
        int count = rg.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton rb = (RadioButton) rg.getChildAt(i);
            if (i == mCmts[mIndex]) {
                rb.setBackgroundDrawable(mDrawable0);
            } else {
                rb.setBackgroundDrawable(mDrawable1);
            }

        }
    }

    private void updateListHeight() {
        // Five items is the cap: at five or more the add button is hidden, and below five it is
        // shown.
        if (mUploadList.size() >= 5) {
            mBtnContinueUpload.setVisibility(View.GONE);
        } else {
            mBtnContinueUpload.setVisibility(View.VISIBLE);
        }
        // Sets the adapter again and invalidates it, then FunctionUtils resizes the list view from
        // its children, so the list height follows the item count.
        mLvUploadItem.setAdapter(mUploadAdapter);
        mUploadAdapter.notifyDataSetInvalidated();
        FunctionUtils.setListViewHeightBasedOnChildren(mLvUploadItem);
    }

    /**
     * Averages the 1-to-5 scores over the dimension count. For example, with two dimensions whose
     * selections are 0 and 3, the rating is (1 + 4) / 2 = 2.5 stars.
     */
    private void updateRating() {
        float rating = 0;
        for (int i = 0; i < mComtDimensionList.size(); i++) {
            rating += mCmts[i] + 1;
        }
        rating /= mComtDimensionList.size();
        mRbStarnum.setRating(rating);
    }

    /**
     * Compresses to JPEG at quality 100 in memory, then returns the Base64 encoding of those bytes
     * as a String.
     */
    private String getBitmapStrBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        return new String(Base64.encode(bytes, 0));
    }

    /**
     * Builds one JSON object per item with the encoded image, description, category id, group
     * name, group id and score, where the score is sent as a string. If a put fails, the error is
     * logged and that item is left out of the array, which is returned as text.
     */
    private String getUploadData() {
        JSONArray imgList = new JSONArray();
        for (int i = 0; i < mUploadList.size(); i++) {
            JSONObject itemObject = new JSONObject();

            try {
                itemObject.put("imgBase64Str", getBitmapStrBase64(mUploadList.get(i).bmUpload));
                itemObject.put("desc", mUploadList.get(i).picDesc);
                itemObject.put("categoryId", mUploadList.get(i).categoryId);
                itemObject.put("imgGroupName", mUploadList.get(i).imgGroupName);
                itemObject.put("imgGroupId", mUploadList.get(i).imgGroupId);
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
        // Recycles each bitmap still held by the list and clears the reference; bitmaps that are
        // already recycled are skipped.
        for (int i = 0; i < mUploadList.size(); i++) {
            if (mUploadList.get(i).bmUpload != null && !mUploadList.get(i).bmUpload.isRecycled()) {
                mUploadList.get(i).bmUpload.recycle();
                mUploadList.get(i).bmUpload = null;
            }
        }
    }

    private void sendRequest() {
        String custNum = SuningLifeApplication.getInstance().globalCustNum;
        String comtContent = mEtComment.getText().toString();
        // The comment must be 1 to 50 characters long; these checks run here even though the
        // button is only enabled for non-empty text.
        if (comtContent.length() > 50) {
            displayToastShort("评价内容不能超过50字!");
            return;
        } else if (comtContent.length() == 0) {
            displayToastShort("评价内容不能为空!");
            return;
        }
        // Rounds the overall stars half up before sending: 2.5 gives "3" and 2.4 gives "2".
        String totalStarNum = new StringBuilder().append((int) (mRbStarnum.getRating() + 0.5)).toString();

        StringBuffer content = new StringBuffer();
        // Each dimension becomes id|name|score, comma-joined with the trailing comma cut off. For
        // example, two dimensions give "11|Taste|3,12|Service|5", and no dimensions give an empty
        // string.
        for (int i = 0; i < mComtDimensionList.size(); i++) {
            CommercialComtDimensionsBean bean = mComtDimensionList.get(i);
            content.append(bean.comtDimnId + "|" + bean.comtDimnName + "|" + (mCmts[i] + 1) + ",");
        }
        String comtDimnCont = content.length() > 0 ? content.substring(0, content.length() - 1) : "";

        String averageCost = mEtAvgcost.getText().toString();
        if (averageCost == null || averageCost.equals("")) {
            displayToastShort("人均消费不能为空!");
            return;
        }
        // The cost text is parsed as a float and rounded half up to a whole number, so "12.6" is
        // sent as "13".
        averageCost = new StringBuilder().append((int) (Float.parseFloat(averageCost) + 0.5)).toString();
        mAddCommentProcessor.sendRequest(mCommercialBranchId, custNum, comtContent, totalStarNum,
                comtDimnCont, averageCost, getUploadData());
        // The progress dialog stays up until the processor's reply reaches mHandler, which hides
        // it before handling the message.
        displayProgressDialog("正在上传评论...");
    }

    /**
     * Loads the image categories, the rating dimensions and the branch id from the launching
     * intent; the two lists decide which rows and upload controls appear.
     */
    private void getData() {
        //获取图片分类
        mImageGroupList = getIntent().getParcelableArrayListExtra("imageGroupList");
        //获取多评分项
        mComtDimensionList = getIntent().getParcelableArrayListExtra("comtDimensions");
        mCommercialBranchId = getIntent().getStringExtra("branchId");

    }
}

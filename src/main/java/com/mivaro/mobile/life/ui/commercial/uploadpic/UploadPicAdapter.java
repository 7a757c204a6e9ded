/*
 * Backs a list of pictures queued for upload, building one row per UploadItem with its image, a
 * category button, a description field and, for some styles, a rating group. setAdapterData
 * installs the list, and getView writes user edits straight back into those same UploadItem
 * objects. Clicks on the image or the category button are not handled here; they go to the
 * supplied Handler as messages whose obj is the row position as a string. The style given to the
 * constructor decides whether the rating group and category button are shown.
 */
package com.mivaro.mobile.life.ui.commercial.uploadpic;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.AddCommercialCommentActivity;

import java.util.ArrayList;

public class UploadPicAdapter extends BaseAdapter {

    class Holder {
        ImageView ivUploadPic;
        Button btnSelectCate;
        EditText etInputDesc;
        RadioGroup rgImgRating;
    }

    private LayoutInflater mLayoutInflater;
    private Handler mHandler;

    private ArrayList<UploadItem> mUploadItems;

    /**
     * Compared against the three STYLE constants below; any other value leaves the row as laid out
     * and attaches no rating listener.
     */
    private int style;  //判断从添加商圈、服务点、上传照片的哪个接口进入

    /**商品点评*/
    private static final int STYLE_COMMERCIAL_COMMENT = 1;
    /**服务点评*/
    private static final int STYLE_SERVICE_COMMENT = 2;
    /**上传图片*/
    private static final int STYLE_UPLOAD_PIC = 3;

    public UploadPicAdapter(Context context, Handler handler, int style){
        mLayoutInflater = LayoutInflater.from(context);
        mHandler = handler;
        this.style = style;
    }

    /**
     * The list is kept by reference, so edits made in rows change the caller's items; it must be
     * set before the list asks for getCount.
     */
    public void  setAdapterData(ArrayList<UploadItem> uploadItem){

        mUploadItems = uploadItem;

    }
    @Override
    public int getCount() {
        return mUploadItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mUploadItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // 每次都重新创建行视图
        final View rowView = mLayoutInflater.inflate(R.layout.item_upload_pic, null);

        Holder holder = new Holder();
        holder.ivUploadPic = (ImageView)rowView.findViewById(R.id.ivUploadPic);
        holder.btnSelectCate = (Button)rowView.findViewById(R.id.btnSelectedCate);
        holder.etInputDesc = (EditText)rowView.findViewById(R.id.etInputDesc);
        holder.rgImgRating = (RadioGroup)rowView.findViewById(R.id.rg_img_cmt);

        if(mUploadItems.get(position).bmUpload != null){
            holder.ivUploadPic.setBackgroundDrawable(new BitmapDrawable(mUploadItems.get(position).bmUpload));
        }

        holder.etInputDesc.setText(mUploadItems.get(position).picDesc);

        holder.btnSelectCate.setText(mUploadItems.get(position).imgGroupName);
        holder.btnSelectCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Message msg = new Message();
                msg.what = SuningLifeHandleMessage.MSG_PIC_UPLOAD_CHANGE_CATEGORY;
                // The position travels as a String, so the receiver must parse it back to an
                // index.
                msg.obj = "" + position;
                mHandler.sendMessage(msg);
            }
        });

        if (style == STYLE_COMMERCIAL_COMMENT || style == STYLE_UPLOAD_PIC){
            RadioGroup rg = holder.rgImgRating;
            // Sets the first background before updateRG, so an unrated item (rating 0, which
            // updateRG leaves alone) still shows the first background.
            rg.setBackgroundResource(AddCommercialCommentActivity.mBgRes[0]);//此语句必须
            updateRG(position, rg);
            int count = rg.getChildCount();
            for (int i = 0; i < count; i ++) {
                RadioButton rb = (RadioButton) rg.getChildAt(i);
                // Tags run from 1 to the child count, so the third button carries rating 3; the
                // check listener reads this tag as the rating.
                rb.setTag(i + 1);
                rb.setButtonDrawable(AddCommercialCommentActivity.mDrawable1);
            }

            holder.rgImgRating.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                    RadioButton rb = (RadioButton) rowView.findViewById(checkId);
                    int select = (Integer) rb.getTag();
                    mUploadItems.get(position).picRating = select;
                    // Rebuilding the rows makes getView call updateRG again, which redraws the
                    // background and button highlights for the new rating.
                    UploadPicAdapter.this.notifyDataSetChanged();
                }
            });
        } else if (style == STYLE_SERVICE_COMMENT){
            // Service comments hide both the category button and the rating area, so neither can
            // be changed from these rows.
            holder.btnSelectCate.setVisibility(View.GONE);
            RelativeLayout rl = (RelativeLayout) rowView.findViewById(R.id.rel_img_rating);
            rl.setVisibility(View.GONE);
        }

        holder.ivUploadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = SuningLifeHandleMessage.MSG_PIC_UPLOAD_HANDLE_PIC_CLICK;
                msg.obj = "" + position;
                mHandler.sendMessage(msg);
            }
        });

        holder.etInputDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Stored on every keystroke so the text survives the row being inflated again, as
                // happens after each rating change.
                mUploadItems.get(position).picDesc = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return rowView;
    }


    /**
     * A rating of 0 means unrated and changes nothing; rating r selects mBgRes[r-1] and highlights
     * button r-1. For rating 2, the group gets mBgRes[1], the second button gets mDrawable0 and
     * every other button gets mDrawable1.
     */
    private void updateRG(int position, RadioGroup rg) {
        int rating = mUploadItems.get(position).picRating;
        if (rating != 0) {
            rg.setBackgroundResource(AddCommercialCommentActivity.mBgRes[rating - 1]);
            int count = rg.getChildCount();
            for (int i = 0; i < count; i ++) {
                RadioButton rb = (RadioButton) rg.getChildAt(i);
                if (i == rating -1) {
                    rb.setBackgroundDrawable(SuningLifeSlidingActivity.mDrawable0);
                } else {
                    rb.setBackgroundDrawable(SuningLifeSlidingActivity.mDrawable1);
                }
            }
        }
    }


}

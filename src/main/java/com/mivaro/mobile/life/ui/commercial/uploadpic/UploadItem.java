/*
 * A mutable holder for one picture to be uploaded: its bitmap, category and group fields, rating
 * and description.
 */
package com.mivaro.mobile.life.ui.commercial.uploadpic;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 上传图片的Item
 */

public class UploadItem {
    public Bitmap bmUpload;
    /**
     * Only imgGroupName is given a starting value here; categoryName, imgGroupId and categoryId
     * start out null.
     */
    public String categoryName,imgGroupId,categoryId,imgGroupName = "请选择分类";
    public int picRating = 0;		//评级
    public String picDesc = "";
    public UploadItem(Context context){
    }
    
}

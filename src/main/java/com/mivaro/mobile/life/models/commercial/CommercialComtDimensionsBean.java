/*
 * Carries one comment dimension (id, name, delete flag, create and update times) across a Parcel.
 * writeToParcel writes the five strings in declaration order and CREATOR reads them back in that
 * order. Both sides also log the first four values at error level through LogX, tagged "write ..."
 * or "read ...", so each parcelling round trip leaves paired log lines.
 */
package com.mivaro.mobile.life.models.commercial;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivaro.mobile.sdk.helper.LogX;

public class CommercialComtDimensionsBean implements Parcelable {
    public String comtDimnId;//评论维度id
    public String comtDimnName;//评论维度名称
    public String deleteFlag;//删除标记
    public String createDttm;//创建时间
    public String updateDttm;//修改时间

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(comtDimnId);
        dest.writeString(comtDimnName);
        dest.writeString(deleteFlag);
        dest.writeString(createDttm);
        dest.writeString(updateDttm);
        // Logging happens after all writes and only reads the fields, so it does not change what
        // the parcel holds.
        LogX.e("write comtDimnId",comtDimnId);
        LogX.e("write comtDimnName",comtDimnName);
        LogX.e("write deleteFlag",deleteFlag);
        LogX.e("write createDttm",createDttm);
    }

    public static final Parcelable.Creator<CommercialComtDimensionsBean> CREATOR = new Parcelable.Creator<CommercialComtDimensionsBean>(){

        @Override
        public CommercialComtDimensionsBean createFromParcel(Parcel source) {
            CommercialComtDimensionsBean mCommercialComtDimensionsBean = new CommercialComtDimensionsBean();
            mCommercialComtDimensionsBean.comtDimnId = source.readString();
            mCommercialComtDimensionsBean.comtDimnName = source.readString();
            mCommercialComtDimensionsBean.deleteFlag = source.readString();
            mCommercialComtDimensionsBean.createDttm = source.readString();
            mCommercialComtDimensionsBean.updateDttm = source.readString();
            // The read side logs the same four fields as the write side, so the two sets of lines
            // can be compared value for value.
            LogX.e("read comtDimnId",mCommercialComtDimensionsBean.comtDimnId);
            LogX.e("read comtDimnName",mCommercialComtDimensionsBean.comtDimnName);
            LogX.e("read deleteFlag",mCommercialComtDimensionsBean.deleteFlag);
            LogX.e("read createDttm",mCommercialComtDimensionsBean.createDttm);
            return mCommercialComtDimensionsBean;
        }

        @Override
        public CommercialComtDimensionsBean[] newArray(int size) {
            return new CommercialComtDimensionsBean[size];
        }
    };
}

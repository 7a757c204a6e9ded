/*
 * Holds one comment and moves it through Android's Parcel. writeToParcel writes ten strings and
 * then the picture list, and CREATOR reads them back into a new bean in that same order. topFlag
 * travels fifth, after userAvatarUrl, not in field declaration order. Both sides must keep this
 * order, or every later value shifts into the wrong field.
 */
package com.mivaro.mobile.life.models.commercial;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CommercialCommentBean implements Parcelable{
    public String commentId;//评论id
    public String suningUserId; //  评论人用户名
    public String userNickName; // 评论人昵称
    public String userAvatarUrl;  //评论人头像地址
    public String comtContent;//评论内容
    public String averageCost;//人均
    public String totalStarNum;//总得分,单位：分	;
    public String commentDttm;//评论时间	;
    public String topFlag;//置顶标签：0、非置顶；1、置顶展示  ;
    public String comDimnCont;                               //"评论维度得分信息"

    /**
     * Parcelled with writeList, so each element travels as a Parcelable value and is rebuilt with
     * CommercialCommentPicBean's class loader.
     */
    public ArrayList<CommercialCommentPicBean> commentPicBeanList;//评论图片列表

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so no content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commentId);
        dest.writeString(suningUserId);
        dest.writeString(userNickName);
        dest.writeString(userAvatarUrl);
        dest.writeString(topFlag);
        dest.writeString(comtContent);
        dest.writeString(averageCost);
        dest.writeString(totalStarNum);
        dest.writeString(commentDttm);
        dest.writeString(comDimnCont);
        // The list goes last, after all the strings, matching the final readList in CREATOR.
        dest.writeList(commentPicBeanList);
    }

    public static final Parcelable.Creator<CommercialCommentBean> CREATOR = new Parcelable.Creator<CommercialCommentBean>(){

        @Override
        public CommercialCommentBean createFromParcel(Parcel source) {
            CommercialCommentBean mCommercialCommentBean = new CommercialCommentBean();
            mCommercialCommentBean.commentId = source.readString();
            mCommercialCommentBean.suningUserId = source.readString();
            mCommercialCommentBean.userNickName = source.readString();
            mCommercialCommentBean.userAvatarUrl = source.readString();
            mCommercialCommentBean.topFlag = source.readString();
            mCommercialCommentBean.comtContent = source.readString();
            mCommercialCommentBean.averageCost = source.readString();
            mCommercialCommentBean.totalStarNum = source.readString();
            mCommercialCommentBean.commentDttm = source.readString();
            mCommercialCommentBean.comDimnCont = source.readString();
            // readList fills an existing list, so one is needed before reading
            mCommercialCommentBean.commentPicBeanList = new ArrayList<CommercialCommentPicBean>();
            source.readList(mCommercialCommentBean.commentPicBeanList, CommercialCommentPicBean.class.getClassLoader());
            return mCommercialCommentBean;
        }

        @Override
        public CommercialCommentBean[] newArray(int size) {
            // Used by Parcel when an array of these beans is unparcelled.
            return new CommercialCommentBean[size];
        }
    };
}

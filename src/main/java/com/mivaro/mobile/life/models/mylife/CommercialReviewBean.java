package com.mivaro.mobile.life.models.mylife;

import java.util.List;

/**
 * 商圈评论Bean
 */
public class CommercialReviewBean {
    public String commentId;        //评论ID
    public String suningUserId;     //登录id
    public String userNickName;     //用户昵称
    public String commentDttm;      //评论时间
    public String totalStarNum;     //总体评分
    public String averageCost;      //平均价格
    public String comtContent;      //评论内容
    public String comtDimnCont;     //有无服务
    public String userAvatarUrl;    //用户头像
    public String topFlag;          //是否为置顶评论
    public List<ReviewImageBean> imgList;   //图片列表
}

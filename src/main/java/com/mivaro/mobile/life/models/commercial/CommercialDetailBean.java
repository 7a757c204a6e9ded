/*
 * Holds one branch's detail and passes it through Android's Parcel as a single object. The
 * constructor creates every list and both nested beans up front, so CREATOR can start from an
 * empty bean and let readList append into its lists. writeToParcel writes the string fields, with
 * the dimension-score list in fifth place, and then the nested lists and beans. CREATOR reads
 * everything in exactly that order, so adding or moving a field means changing both methods at the
 * same position.
 */
package com.mivaro.mobile.life.models.commercial;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 方所详情
 */
public class CommercialDetailBean implements Parcelable {
    public String branchId;//网点id;
    public String branchName;//"方所名称";
    public String coverImgUrl;//"封面图片地址";
    public String totalStarNum;//"方所总得分,单位：分;
    /**
     * Parcelled with writeList and read back with the String class loader, so its elements travel
     * as plain strings.
     */
    public ArrayList<String> mDimnStarNum;                       //各维度得分,单位：分"
    public String averageCost;//"人均";
    public String attentionNum;//"受关注度(/个人关注)";
    public String address;//"地址";
    public String phoneNumbera;//"电话a";
    public String phoneNumberb;//"电话b";
    public String phoneNumberc;//"电话c";
    public String cityId;//"城市编码";
    public String districtId;//"区域id";
    public String districtName;//"区域名称";
    public String firCategoryId;//一级分类Id
    public String firCategoryName;//一级分类名称
    public String secCategoryId;//二级分类Id
    public String secCategoryName;//二级分类名称
    public String thrCategoryId;//三级分类
    public String thrCategoryName;//三级分类名称
    public String branchCategoryCode;//分类代码
    public String brahBizdistrictIda;//商圈id，可能会有多个，由分隔符分隔开
    public String brahBizdistrictaName;//商圈1名称
    public String rahBizdistrictIdb;//商圈2id
    public String brahBizdistrictbName;//商圈2名称
    public String commentNum;//点评数量
    public String longitude;//位置 - 经度
    public String latitude;//位置 - 纬度
    public String openDttm;//营业时间
    public String busInfo;//公交信息
    public String stopFlag;//停车标志，只能为 0-不能停车，1-可停车
    public String parkInfo;//泊车信息

    /**
     * Parcelled with writeParcelable, so the comment's own writeToParcel and CREATOR handle its
     * contents.
     */
    public CommercialCommentBean lastComment;                  //第一条评论信息,可以选择显示)
    /**
     * Parcelled the same way as lastComment. The bean created in the constructor is replaced by
     * the one read from the parcel.
     */
    public CommercialServiceCataBean firstServiceInfo;          //第一个服务大类信息,可以选择显示"

    /**
     * Appended to by readList in CREATOR, which uses CommercialVoucherBean's class loader to
     * rebuild the elements.
     */
    public ArrayList<CommercialVoucherBean> mVoucherList;

    public ArrayList<CommercialImageGroupBean> mImageGroupList; //方所图片分类
    public ArrayList<CommercialImageListBean> mImageList;       //方所图片列表信息
    public ArrayList<CommercialServiceBean> mServiceCataList;   //服务分类
    public ArrayList<CommercialComtDimensionsBean> mCommercialComtDimensionsBeans;        //评论维度信息

    /**
     * readList fills an existing list, so every list here must be non-null before CREATOR reads
     * into it. The two nested beans created here are overwritten when a parcel is read.
     */
    public CommercialDetailBean() {
        //初始化
        lastComment = new CommercialCommentBean();
        firstServiceInfo = new CommercialServiceCataBean();
        mDimnStarNum = new ArrayList<String>();
        mVoucherList = new ArrayList<CommercialVoucherBean>();
        mImageGroupList = new ArrayList<CommercialImageGroupBean>();
        mImageList = new ArrayList<CommercialImageListBean>();
        mServiceCataList = new ArrayList<CommercialServiceBean>();
        mCommercialComtDimensionsBeans = new ArrayList<CommercialComtDimensionsBean>();
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(branchId);
        dest.writeString(branchName);
        dest.writeString(coverImgUrl);
        dest.writeString(totalStarNum);
        // Written fifth, between totalStarNum and averageCost; CREATOR reads it at the same spot.
        dest.writeList(mDimnStarNum);
        dest.writeString(averageCost);
        dest.writeString(attentionNum);
        dest.writeString(address);
        dest.writeString(phoneNumbera);
        dest.writeString(phoneNumberb);
        dest.writeString(phoneNumberc);
        dest.writeString(cityId);
        dest.writeString(districtId);
        dest.writeString(districtName);
        dest.writeString(firCategoryId);
        dest.writeString(firCategoryName);
        dest.writeString(secCategoryId);
        dest.writeString(secCategoryName);
        dest.writeString(thrCategoryId);
        dest.writeString(thrCategoryName);
        dest.writeString(branchCategoryCode);
        dest.writeString(brahBizdistrictIda);
        dest.writeString(brahBizdistrictaName);
        dest.writeString(rahBizdistrictIdb);
        dest.writeString(brahBizdistrictbName);
        dest.writeString(commentNum);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(openDttm);
        dest.writeString(busInfo);
        dest.writeString(stopFlag);
        dest.writeString(parkInfo);

        // The tail order is vouchers, image groups, images, lastComment, service categories,
        // firstServiceInfo, then comment dimensions, and CREATOR mirrors it.
        dest.writeList(mVoucherList);
        dest.writeList(mImageGroupList);
        dest.writeList(mImageList);
        // writeParcelable records the class name before the bean's own fields, which is how
        // readParcelable in CREATOR knows what to rebuild.
        dest.writeParcelable(lastComment, flags);
        dest.writeList(mServiceCataList);
        dest.writeParcelable(firstServiceInfo, flags);

        // Comment dimensions are written last, so they are the final item CREATOR reads.
        dest.writeList(mCommercialComtDimensionsBeans);

    }

    public static final Parcelable.Creator<CommercialDetailBean> CREATOR = new Parcelable.Creator<CommercialDetailBean>() {

        @Override
        public CommercialDetailBean createFromParcel(Parcel source) {
            // Starting from a fresh bean means each list is empty when readList appends to it, so
            // entries are not duplicated.
            CommercialDetailBean cdBean = new CommercialDetailBean();
            cdBean.branchId = source.readString();
            cdBean.branchName = source.readString();
            cdBean.coverImgUrl = source.readString();
            cdBean.totalStarNum = source.readString();
            source.readList(cdBean.mDimnStarNum, String.class.getClassLoader());
            cdBean.averageCost = source.readString();
            cdBean.attentionNum = source.readString();
            cdBean.address = source.readString();
            cdBean.phoneNumbera = source.readString();
            cdBean.phoneNumberb = source.readString();
            cdBean.phoneNumberc = source.readString();
            cdBean.cityId = source.readString();
            cdBean.districtId = source.readString();
            cdBean.districtName = source.readString();
            cdBean.firCategoryId = source.readString();
            cdBean.firCategoryName = source.readString();
            cdBean.secCategoryId = source.readString();
            cdBean.secCategoryName = source.readString();
            cdBean.thrCategoryId = source.readString();
            cdBean.thrCategoryName = source.readString();
            cdBean.branchCategoryCode = source.readString();
            cdBean.brahBizdistrictIda = source.readString();
            cdBean.brahBizdistrictaName = source.readString();
            cdBean.rahBizdistrictIdb = source.readString();
            cdBean.brahBizdistrictbName = source.readString();
            cdBean.commentNum = source.readString();
            cdBean.longitude = source.readString();
            cdBean.latitude = source.readString();
            cdBean.openDttm = source.readString();
            cdBean.busInfo = source.readString();
            cdBean.stopFlag = source.readString();
            cdBean.parkInfo = source.readString();

            // From here the reads mirror the tail of writeToParcel step for step. Swapping any two
            // lines would give a list elements of the wrong type or shift the nested beans.
            source.readList(cdBean.mVoucherList, CommercialVoucherBean.class.getClassLoader());
            source.readList(cdBean.mImageGroupList, CommercialImageGroupBean.class.getClassLoader());
            source.readList(cdBean.mImageList, CommercialImageListBean.class.getClassLoader());
            // The cast relies on a CommercialCommentBean being at this position, which holds
            // because writeToParcel writes lastComment right after the image list.
            cdBean.lastComment = (CommercialCommentBean) source.readParcelable(CommercialCommentBean.class.getClassLoader());
            source.readList(cdBean.mServiceCataList, CommercialServiceBean.class.getClassLoader());
            cdBean.firstServiceInfo = (CommercialServiceCataBean) source.readParcelable(CommercialServiceCataBean.class.getClassLoader());
            source.readList(cdBean.mCommercialComtDimensionsBeans, CommercialComtDimensionsBean.class.getClassLoader());
            return cdBean;
        }

        @Override
        public CommercialDetailBean[] newArray(int size) {
            // Used by Parcel for arrays of this bean.
            return new CommercialDetailBean[size];
        }
    };
}

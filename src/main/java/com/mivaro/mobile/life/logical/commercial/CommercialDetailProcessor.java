/*
 * Fetches one store's details by POST and builds a CommercialDetailBean from the reply's
 * storeDetail object, posting it as SUCCESS, or FAIL with a fixed text when errorCode is not "0".
 * Scalar fields split into two kinds. The ones read through getStringInJson are optional and fall
 * back to a default. The ones read with get(...).getString() must be present or parsing throws.
 * The six lists (star numbers, vouchers, image groups, images, service categories, comment
 * dimensions) are also read directly and so must exist, even if empty. onParseOver clears mHandler
 * at its end, so an instance serves a single reply.
 */
package com.mivaro.mobile.life.logical.commercial;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.models.commercial.CommercialComtDimensionsBean;
import com.mivaro.mobile.life.models.commercial.CommercialDetailBean;
import com.mivaro.mobile.life.models.commercial.CommercialImageGroupBean;
import com.mivaro.mobile.life.models.commercial.CommercialImageListBean;
import com.mivaro.mobile.life.models.commercial.CommercialServiceBean;
import com.mivaro.mobile.life.models.commercial.CommercialVoucherBean;
import com.mivaro.mobile.life.request.commercial.CommercialDetailRequest;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

/**
 * 商铺详情逻辑处理类
 */
public class CommercialDetailProcessor implements IJSONParseOverListener {
	private Handler mHandler;

	public CommercialDetailProcessor(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
		Message msg=new Message();
		String errorCode = jsonParcel.get("errorCode").getString();
		// The bean is created before the errorCode check but only sent on success.
		CommercialDetailBean mCommercialDetailBean=new CommercialDetailBean();
		if ("0".equals(errorCode)) {
			Map<String, JSONDataHolder> storeDetail=jsonParcel.get("storeDetail").getJsonObjectMap();
			// branchId and branchName are read directly, so the reply must contain them.
			mCommercialDetailBean.branchId = storeDetail.get("branchId")
					.getString();
			mCommercialDetailBean.branchName = storeDetail.get("branchName")
					.getString();
			mCommercialDetailBean.coverImgUrl=FunctionUtils.getStringInJson(storeDetail,"coverImgUrl","");
			// Star count, average cost and attention count default to the string "0"; most other
			// optional text fields default to "".
			mCommercialDetailBean.totalStarNum=FunctionUtils.getStringInJson(storeDetail,"totalStarNum","0");
			mCommercialDetailBean.averageCost=FunctionUtils.getStringInJson(storeDetail,"averageCost","0");
			mCommercialDetailBean.attentionNum=FunctionUtils.getStringInJson(storeDetail,"attentionNum","0");
			mCommercialDetailBean.address=FunctionUtils.getStringInJson(storeDetail,"address","");
			mCommercialDetailBean.phoneNumbera=FunctionUtils.getStringInJson(storeDetail,"phoneNumbera","");
			mCommercialDetailBean.phoneNumberb=FunctionUtils.getStringInJson(storeDetail,"phoneNumberb","");
			mCommercialDetailBean.phoneNumberc=FunctionUtils.getStringInJson(storeDetail,"phoneNumberc","");
			// cityId, branchCategoryCode and firCategoryId are read directly like branchId and are
			// therefore required.
			mCommercialDetailBean.cityId=storeDetail.get("cityId").getString();
			mCommercialDetailBean.districtId=FunctionUtils.getStringInJson(storeDetail,"districtId","");
			mCommercialDetailBean.districtName=FunctionUtils.getStringInJson(storeDetail,"districtName",""); 
			mCommercialDetailBean.branchCategoryCode=storeDetail.get("branchCategoryCode").getString();
			mCommercialDetailBean.firCategoryId=storeDetail.get("firCategoryId").getString();
			mCommercialDetailBean.firCategoryName=FunctionUtils.getStringInJson(storeDetail,"firCategoryName","");
			mCommercialDetailBean.secCategoryId=FunctionUtils.getStringInJson(storeDetail,"secCategoryId","");
			mCommercialDetailBean.secCategoryName=FunctionUtils.getStringInJson(storeDetail,"secCategoryName","");
			mCommercialDetailBean.thrCategoryId=FunctionUtils.getStringInJson(storeDetail,"thrCategoryId","");
			mCommercialDetailBean.thrCategoryName=FunctionUtils.getStringInJson(storeDetail,"thrCategoryName","");
			mCommercialDetailBean.brahBizdistrictIda=FunctionUtils.getStringInJson(storeDetail,"brahBizdistrictIda","");
			mCommercialDetailBean.brahBizdistrictaName=FunctionUtils.getStringInJson(storeDetail,"brahBizdistrictaName","");
			mCommercialDetailBean.rahBizdistrictIdb=FunctionUtils.getStringInJson(storeDetail,"rahBizdistrictIdb","");
			mCommercialDetailBean.brahBizdistrictbName=FunctionUtils.getStringInJson(storeDetail,"brahBizdistrictbName","");
			mCommercialDetailBean.longitude=FunctionUtils.getStringInJson(storeDetail,"longitude","0");
			mCommercialDetailBean.latitude=FunctionUtils.getStringInJson(storeDetail,"latitude","0");
			mCommercialDetailBean.openDttm=FunctionUtils.getStringInJson(storeDetail,"openDttm","");
			mCommercialDetailBean.busInfo=FunctionUtils.getStringInJson(storeDetail,"busInfo","");
			mCommercialDetailBean.stopFlag=FunctionUtils.getStringInJson(storeDetail,"stopFlag","");
			mCommercialDetailBean.parkInfo=FunctionUtils.getStringInJson(storeDetail,"parkInfo","");
			mCommercialDetailBean.commentNum=FunctionUtils.getStringInJson(storeDetail,"commentNum","");
			//评价map
			Map<String, JSONDataHolder> lastComment=null;
			
			// lastComment is optional; when it is absent, the fields of
			// mCommercialDetailBean.lastComment stay as the bean created them.
			if(storeDetail.containsKey("lastComment")){
				lastComment=storeDetail.get("lastComment").getJsonObjectMap();
			}
			if(lastComment!=null){
				mCommercialDetailBean.lastComment.commentId=FunctionUtils.getStringInJson(lastComment,"commentId","");
				mCommercialDetailBean.lastComment.suningUserId=FunctionUtils.getStringInJson(lastComment,"suningUserId","");
				mCommercialDetailBean.lastComment.userNickName=FunctionUtils.getStringInJson(lastComment,"userNickName","");
				//头像地址缺省时使用默认地址
				mCommercialDetailBean.lastComment.userAvatarUrl=FunctionUtils.getStringInJson(lastComment,"userAvatarUrl", SuningLifeConfig.getInstance().defaultUserImgUrl);
				mCommercialDetailBean.lastComment.topFlag=FunctionUtils.getStringInJson(lastComment,"topFlag","");
				mCommercialDetailBean.lastComment.averageCost=FunctionUtils.getStringInJson(lastComment,"averageCost","");
				mCommercialDetailBean.lastComment.totalStarNum=FunctionUtils.getStringInJson(lastComment,"totalStarNum","");
				// The JSON key is comtDimnCont, while the bean field is spelled comDimnCont.
				mCommercialDetailBean.lastComment.comDimnCont=FunctionUtils.getStringInJson(lastComment,"comtDimnCont","");
				mCommercialDetailBean.lastComment.commentDttm=FunctionUtils.getStringInJson(lastComment,"commentDttm","");
				mCommercialDetailBean.lastComment.comtContent=FunctionUtils.getStringInJson(lastComment,"comtContent","");
			}
			Map<String, JSONDataHolder> firstServiceInfo=null;
			if(storeDetail.containsKey("firstServiceInfo")){
				firstServiceInfo = storeDetail.get("firstServiceInfo").getJsonObjectMap();
			}
			// A firstServiceInfo object without serviceInfoId is skipped whole, not copied field
			// by field.
			if (firstServiceInfo != null && firstServiceInfo.containsKey("serviceInfoId")){
				mCommercialDetailBean.firstServiceInfo.serviceInfoId=FunctionUtils.getStringInJson(firstServiceInfo,"serviceInfoId","");
				mCommercialDetailBean.firstServiceInfo.serviceInfoName=FunctionUtils.getStringInJson(firstServiceInfo,"serviceInfoName","");
				mCommercialDetailBean.firstServiceInfo.serviceInfoUrl=FunctionUtils.getStringInJson(firstServiceInfo,"serviceInfoUrl","");
				mCommercialDetailBean.firstServiceInfo.totalStarNum=FunctionUtils.getStringInJson(firstServiceInfo,"totalStarNum","0");
				mCommercialDetailBean.firstServiceInfo.openDttm=FunctionUtils.getStringInJson(firstServiceInfo,"openDttm","");
				mCommercialDetailBean.firstServiceInfo.capacity=FunctionUtils.getStringInJson(firstServiceInfo,"capacity","");
				mCommercialDetailBean.firstServiceInfo.feature=FunctionUtils.getStringInJson(firstServiceInfo,"feature","");
			}
			
			// Each item of dimnStarNumList is a map whose value sits under the key "nokey"; those
			// values are appended in order.
			for(int i=0;i<storeDetail.get("dimnStarNumList").getList().size();i++){
				mCommercialDetailBean.mDimnStarNum.add(storeDetail.get("dimnStarNumList").getList().get(i).get("nokey").getString());
			}
			
			for(int i=0;i<storeDetail.get("voucherList").getList().size();i++){
				CommercialVoucherBean commercialVoucherBean=new CommercialVoucherBean();
				// Each voucher must carry voucherId, voucherName and voucherDesc, since all three
				// are read directly.
				commercialVoucherBean.voucherId=storeDetail.get("voucherList").getList().get(i).get("voucherId").getString();
				commercialVoucherBean.voucherName=storeDetail.get("voucherList").getList().get(i).get("voucherName").getString();
				commercialVoucherBean.voucherDesc=storeDetail.get("voucherList").getList().get(i).get("voucherDesc").getString();
				mCommercialDetailBean.mVoucherList.add(commercialVoucherBean);
			}
			String imageGroupListKey="imageGroupList";
			for(int i=0;i<storeDetail.get(imageGroupListKey).getList().size();i++){
				CommercialImageGroupBean commercialImageGroupBean=new CommercialImageGroupBean();
				// All four image-group fields are required; imgNum stays a string.
				commercialImageGroupBean.imgGroupId=storeDetail.get(imageGroupListKey).getList().get(i).get("imgGroupId").getString();
				commercialImageGroupBean.imgGroupName=storeDetail.get(imageGroupListKey).getList().get(i).get("imgGroupName").getString();
				commercialImageGroupBean.imgCategoryId=storeDetail.get(imageGroupListKey).getList().get(i).get("imgCategoryId").getString();
				commercialImageGroupBean.imgNum=storeDetail.get(imageGroupListKey).getList().get(i).get("imgNum").getString();
				mCommercialDetailBean.mImageGroupList.add(commercialImageGroupBean);
			}
			String imageListKey="imageList";
			for(int i=0;i<storeDetail.get(imageListKey).getList().size();i++){
				CommercialImageListBean commercialImageListBean=new CommercialImageListBean();
				// Images refer to their group through imgGroupId, matching the imgGroupId values
				// in imageGroupList.
				commercialImageListBean.imgId=storeDetail.get(imageListKey).getList().get(i).get("imgId").getString();
				commercialImageListBean.imgDescription=storeDetail.get(imageListKey).getList().get(i).get("imgDescription").getString();
				commercialImageListBean.imgGroupId=storeDetail.get(imageListKey).getList().get(i).get("imgGroupId").getString();
				commercialImageListBean.imgUrl=storeDetail.get(imageListKey).getList().get(i).get("imgUrl").getString();
				mCommercialDetailBean.mImageList.add(commercialImageListBean);
			}
			//ServiceCataList
			for(int i=0;i<storeDetail.get("serviceCataList").getList().size();i++){
				CommercialServiceBean commercialServiceBean=new CommercialServiceBean();
				// Both service category fields are required.
				commercialServiceBean.serviceCataId=storeDetail.get("serviceCataList").getList().get(i).get("serviceCataId").getString();
				commercialServiceBean.serviceCataName=storeDetail.get("serviceCataList").getList().get(i).get("serviceCataName").getString();
				mCommercialDetailBean.mServiceCataList.add(commercialServiceBean);
			}
			//comtDimensions
			String comtDimensionsKey="comtDimensions";
			for(int i=0;i<storeDetail.get(comtDimensionsKey).getList().size();i++){
				CommercialComtDimensionsBean commercialComtDimensionsBean=new CommercialComtDimensionsBean();
				// Dimension id and name are required; deleteFlag, createDttm and updateDttm are
				// optional and default to "".
				commercialComtDimensionsBean.comtDimnId=storeDetail.get(comtDimensionsKey).getList().get(i).get("comtDimnId").getString();
				commercialComtDimensionsBean.comtDimnName=storeDetail.get(comtDimensionsKey).getList().get(i).get("comtDimnName").getString();
				commercialComtDimensionsBean.deleteFlag=FunctionUtils.getStringInJson(storeDetail.get(comtDimensionsKey).getList().get(i),"deleteFlag","");
				commercialComtDimensionsBean.createDttm=FunctionUtils.getStringInJson(storeDetail.get(comtDimensionsKey).getList().get(i),"createDttm","");
				commercialComtDimensionsBean.updateDttm=FunctionUtils.getStringInJson(storeDetail.get(comtDimensionsKey).getList().get(i),"updateDttm","");
				mCommercialDetailBean.mCommercialComtDimensionsBeans.add(commercialComtDimensionsBean);
			}
			msg.what=SuningLifeHandleMessage.MSG_COMMERCIAL_DETAIL_SUCCESS;
			msg.obj=mCommercialDetailBean;
			mHandler.sendMessage(msg);
		}else{
			msg.what=SuningLifeHandleMessage.MSG_COMMERCIAL_DETAIL_FAIL;
			msg.obj="商铺详情请求失败！";
			mHandler.sendMessage(msg);
		}
		// After this the instance can no longer post; create a new processor for each request.
		mHandler=null;
	}
	@Override
	public void onParseError(int errorCode, String why) {
		Message msg = new Message();
		msg.what=SuningLifeHandleMessage.MSG_COMMERCIAL_DETAIL_ERROR;
		// obj carries the parser's reason text as is.
		msg.obj=why;
		mHandler.sendMessage(msg);
		
	}

	@Override
	public void sendRequest(String... params) {
		CommercialDetailRequest cdRequest=new CommercialDetailRequest(new DefaultJSONListener(this));
		// Only params[0] is taken from the caller; the second argument is always the literal "3".
		cdRequest.setParams(params[0],"3");
		cdRequest.httpPost();
	}
    
}

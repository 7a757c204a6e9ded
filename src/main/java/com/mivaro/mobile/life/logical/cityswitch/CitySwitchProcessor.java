/*
 * Asks the server for the city list, flattens the returned letter groups into one list of
 * CityListInfo, and posts that list to the Handler given at construction. sendRequest sends a GET
 * whose DefaultJSONListener wraps this object, so the parsed reply comes back through onParseOver,
 * or through onParseError when parsing fails. The caller tells the outcomes apart by msg.what:
 * success carries the list, and failure carries either nothing or a fixed network text.
 */
package com.mivaro.mobile.life.logical.cityswitch;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.home.CityListInfo;
import com.mivaro.mobile.life.request.cityswitch.CitySwitchRequest;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CitySwitchProcessor implements IJSONParseOverListener {
	private Handler mHandler;

	public CitySwitchProcessor(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {

		// The reply must contain errorCode; Map.get returns null for a missing key, so getString
		// would throw before any message is posted.
		String errorCode = jsonParcel.get("errorCode").getString();

		Message msg = mHandler.obtainMessage();
		if ("0".equals(errorCode)) {
			List<CityListInfo> cityListInfos = new ArrayList<CityListInfo>();

			// cityList holds one entry per letter group, and each group keeps its cities under
			// letterList; the two loops copy them in order. For example, groups with 3 and 2
			// cities give a list of 5.
			List<Map<String, JSONDataHolder>> hotCityList = jsonParcel.get("cityList").getList();
			if (hotCityList != null && hotCityList.size() > 0) {
				for (int i = 0; i < hotCityList.size(); i++) {

					Map<String, JSONDataHolder> mapLetterList = hotCityList.get(i);
					mapLetterList.get("letter");
					List<Map<String, JSONDataHolder>> lCityList = mapLetterList.get("letterList").getList();

					if (lCityList != null && lCityList.size() > 0) {
						for (int j = 0; j < lCityList.size(); j++) {
							CityListInfo ci = new CityListInfo();
							ci.cityId = lCityList.get(j).get("cityId").getString();
							ci.cityCode = lCityList.get(j).get("cityCode").getString();
							ci.cityName = lCityList.get(j).get("cityName").getString();
							cityListInfos.add(ci);
						}
					}
				}
			}
			// Success is posted even when no group or city was found, with an empty list as obj.
			msg.obj = cityListInfos;
			msg.what = SuningLifeHandleMessage.MSG_CITY_SWITCH_REQUEST_SUCCESS;
			mHandler.sendMessage(msg);
		} else {
			msg.what = SuningLifeHandleMessage.MSG_CITY_SWITCH_REQUEST_FAIL;
			mHandler.sendMessage(msg);
		}

	}

	@Override
	public void onParseError(int errorCode, String why) {
		// Parse failures carry a fixed user-facing text asking the user to check the network,
		// whereas a non-zero errorCode posts FAIL with no obj.
		Message msg = new Message();
		msg.obj = "网络请求失败，请检查您的网络!";
		msg.what = SuningLifeHandleMessage.MSG_CITY_SWITCH_REQUEST_FAIL;
		mHandler.sendMessage(msg);
	}


	@Override
	public void sendRequest(String... params) {
		// Any params are ignored; the request carries nothing from the caller.
		CitySwitchRequest request = new CitySwitchRequest(new DefaultJSONListener(this));
		request.httpGet();
	}

}

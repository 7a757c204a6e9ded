package com.mivaro.mobile.life.logical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.logical.cityswitch.CitySwitchProcessor;
import com.mivaro.mobile.life.logical.commercial.CommercialTabFilterProcessor;
import com.mivaro.mobile.life.logical.home.VersionProcessor;
import com.mivaro.mobile.life.logical.more.GetMertBranchCategoryProcessor;
import com.mivaro.mobile.life.models.commercial.TabFilterItem;
import com.mivaro.mobile.life.models.home.CityListInfo;
import com.mivaro.mobile.life.models.more.MertBranchCategoryBean;
import com.mivaro.mobile.life.utils.VersionUpdate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The update check, the city list and the filter lists: the processors as the screens call them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuningLifeApplication.class)
public class HomeAndUpdateJobsTest {

	private static final String PACKAGE = "com.mivaro.mobile.life";

	private ServerReplies replies;

	@Before
	public void setUp() {
		replies = new ServerReplies();
	}

	/** The app's versionCode: the manifest's, else what the package manager says (as MoreActivity asks). */
	private int appVersionCode() throws Exception {
		File manifest = new File("src/main/AndroidManifest.xml");
		if (manifest.exists()) {
			Matcher m = Pattern.compile("android:versionCode=\"(\\d+)\"")
					.matcher(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8));
			if (m.find()) {
				return Integer.parseInt(m.group(1));
			}
		}
		return VersionUpdate.getVerCode(SuningLifeApplication.getInstance(), PACKAGE);
	}

	@Test
	public void updateCheckSaysLatestForTheAppsVersion() throws Exception {
		new VersionProcessor(replies.handler, VersionProcessor.FLAG_FROM_SELF_APP)
				.sendRequest(PACKAGE, String.valueOf(appVersionCode()));
		Message msg = replies.next();
		assertEquals(0x0106, msg.what);
		assertEquals("已是最新版本！", msg.obj);
	}

	@Test
	public void updateCheckOffersANewerVersionAndItsDownload() throws Exception {
		new VersionProcessor(replies.handler, VersionProcessor.FLAG_FROM_SELF_APP)
				.sendRequest(PACKAGE, String.valueOf(appVersionCode() - 1));
		Message msg = replies.next();
		assertEquals(0x0104, msg.what);
		Bundle b = (Bundle) msg.obj;
		assertTrue(b.getString("updescText").length() > 0);
		String apk = b.getString("apkDownloadPath");
		assertTrue(apk, apk.startsWith("http://appjson.shop.example/"));
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(apk));
		assertEquals(200, response.getStatusLine().getStatusCode());
		assertTrue(EntityUtils.toByteArray(response.getEntity()).length > 0);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cityListComesFromTheServer() throws Exception {
		new CitySwitchProcessor(replies.handler).sendRequest();
		Message msg = replies.next();
		assertEquals(769, msg.what);
		List<String> cities = new ArrayList<String>();
		for (CityListInfo city : (List<CityListInfo>) msg.obj) {
			cities.add(city.cityName + "#" + city.cityId);
		}
		assertTrue(cities.toString(), cities.contains("南京#11") && cities.contains("北京#10"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void homeFilterListsOfACity() throws Exception {
		new CommercialTabFilterProcessor(replies.handler).sendRequest("11", "0");
		Message msg = replies.next();
		assertEquals(1025, msg.what);
		Map<String, Object> result = (Map<String, Object>) msg.obj;
		List<String> categories = new ArrayList<String>();
		for (TabFilterItem item : (List<TabFilterItem>) result.get("mCataList")) {
			categories.add(item.name);
		}
		assertTrue(categories.toString(), categories.contains("全部分类") && categories.contains("餐饮美食"));
		List<String> xuanwu = new ArrayList<String>();
		for (TabFilterItem item : ((Map<String, List<TabFilterItem>>) result.get("mDistrictMap")).get("玄武区")) {
			xuanwu.add(item.name);
		}
		assertEquals("[全部玄武区, 新街口, 珠江路]", xuanwu.toString());
	}

	@Test
	public void merchantCategoryAndDistrictPickersOfACity() throws Exception {
		new GetMertBranchCategoryProcessor(replies.handler).sendRequest("11");
		assertEquals(4610, replies.next().what);
		List<String> children = new ArrayList<String>();
		for (Map.Entry<MertBranchCategoryBean, List<MertBranchCategoryBean>> e
				: GetMertBranchCategoryProcessor.mertBranchCategoryMap.entrySet()) {
			if ("000500000000".equals(e.getKey().id)) {
				for (MertBranchCategoryBean child : e.getValue()) {
					children.add(child.name);
				}
			}
		}
		assertTrue(children.toString(), children.contains("全部餐饮美食") && children.contains("火锅"));
		boolean gulou = false;
		for (MertBranchCategoryBean district : GetMertBranchCategoryProcessor.mertBranchDistrictMap.keySet()) {
			gulou |= "鼓楼区".equals(district.name);
		}
		assertTrue(gulou);
	}
}

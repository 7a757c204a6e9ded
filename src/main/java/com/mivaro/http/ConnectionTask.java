/*
 * Sends one form-encoded POST to the fixed httpUrl and returns the response body as text.
 * httpConnection builds a fresh client on each call, posts sysdata and, when it is not null or
 * empty, typedata as UTF-8 form fields, and shuts the client's connections down in finally. A 200
 * response returns its body, any other status logs the body and returns an empty string, and any
 * exception returns "false".
 */
package com.mivaro.http;

import android.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ConnectionTask {

	String httpUrl = "http://click.tracker.example/sa/phoneSDK.gif";

	String resultData = "";

	URL url = null;

	/**
	 * 调用HttpClient 请求服务器 HttpPost方式
	 */
	public String httpConnection(String sysdata, String typedata) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
            String xx = "";

			HttpPost httppost = new HttpPost(httpUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sysdata", sysdata));
			if (typedata != null && !typedata.equals("")) {
				params.add(new BasicNameValuePair("typedata", typedata));
			}

			
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
	
			// Non-200 bodies are still read so they can be logged, but xx stays empty, so the
			// caller gets "".
			if (response.getStatusLine().getStatusCode() != 200) {
                String result = EntityUtils.toString(response.getEntity());
                Log.e("tag", result);
			} else {
                String result = EntityUtils.toString(response.getEntity());
                xx = result;
                Log.e("tag-----result", result);

            }
			return xx;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return "false";
	}


}

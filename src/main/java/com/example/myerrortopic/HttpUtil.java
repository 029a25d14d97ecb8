/*
 * Sends form-encoded POST requests with UTF-8 values, using a new DefaultHttpClient for every
 * call.
 */
package com.example.myerrortopic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	// 表单方式POST(UTF-8)，返回服务器应答文本
	public static String postRequest(String url, Map<String, String> rawParams) throws Exception {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (String key : rawParams.keySet()) {
			params.add(new BasicNameValuePair(key, rawParams.get(key)));
		}
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse httpResponse = new DefaultHttpClient().execute(post);
		// Only status 200 yields the body text; any other status returns null. Callers must
		// therefore handle a null result as well as thrown network or encoding exceptions.
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			return EntityUtils.toString(httpResponse.getEntity());
		}
		return null;
	}
}

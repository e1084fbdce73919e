package com.prileno.renna;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Blocking web-service calls with form parameters.
 */
public class ServiceHandler {
	public final static int GET = 1;
	public final static int POST = 2;
	private static final String TAG = "ServiceHandler";

	/**
	 * Sends the parameters in the query (GET) or as a form (POST) and returns the body of a 2xx
	 * answer; null for any other answer or when the request fails.
	 */
	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpUriRequest request;
			if (method == POST) {
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				request = post;
			} else {
				request = new HttpGet(url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8"));
			}
			HttpResponse response = httpClient.execute(request);
			String body = EntityUtils.toString(response.getEntity());
			int status = response.getStatusLine().getStatusCode();
			if (status >= 200 && status < 300) {
				return body;
			}
			Log.e(TAG, "Status " + status + " from " + url);
		} catch (Exception e) {
			Log.e(TAG, "Request to " + url + " failed: " + e.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}

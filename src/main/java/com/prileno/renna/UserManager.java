package com.prileno.renna;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Checks an account's username and password against the account validation web service.
 */
public class UserManager {
	private static final String TAG = "UserManager";
	private final Context context;

	public UserManager(Context context) {
		this.context = context;
	}

	/**
	 * Blocking. Posts the username and password and returns {status code, response body}, or
	 * null when no connection could be made.
	 */
	public String[] validateAccount(String username, String password, String url) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(context.getString(R.string.profile_arg_username_key), username));
		params.add(new BasicNameValuePair("password", password));
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(post);
			return new String[] { Integer.toString(response.getStatusLine().getStatusCode()),
					EntityUtils.toString(response.getEntity()) };
		} catch (Exception e) {
			Log.e(TAG, "Account validation failed: " + e.getMessage());
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}

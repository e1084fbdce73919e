/*
 * Sends one blocking phone-registration GET and hands back its HTTP status code. Wifi, URL and
 * user guards must pass first. The response body is only logged, or used to turn certain codes
 * into 0.
 */
package com.prileno.renna;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.linphone.mediastream.Log;

public class ProvisioningProfile {
	public static String LOG_TAG = "PROVISIOING PROFILE";
	
	/**
	 * Sends a blocking GET to registerPhoneUrl and returns the HTTP status. It returns 0 when wifi
	 * is down, the URL check fails, usr is null or empty, or the request throws.
	 */
	public int requestUrls(String usr, String registerPhoneUrl)
	{

		
		int respcode = 0;
		String responseBody = "";
		boolean responseReceived = false;
		HttpResponse response;
		
		if (LinphoneManager.getInstance().isWifiConnected())
		{
			if (CustomFunctions.checkURL(registerPhoneUrl))
			{
				if (usr != null && !usr.equals(""))
				{
					// usr is only checked for being present; the GET goes to registerPhoneUrl
					// exactly as given.
					HttpClient httpClient = new DefaultHttpClient();
					try {			
						HttpGet httpGet = new HttpGet(registerPhoneUrl);
						response = httpClient.execute(httpGet);
						StatusLine status = response.getStatusLine();
						respcode = status.getStatusCode();
						responseBody = EntityUtils.toString(response.getEntity());
						responseReceived = true;
					} 
					catch (Exception e) 
					{
						Log.e(e, e.getMessage());
					}
					finally
					{
						// Runs on success and on failure, so the client's connections are released
						// after every attempt.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}
			else
			{
				Log.i(LOG_TAG, "Server Down");
			}
		}
		else
		{
			Log.i(LOG_TAG, "No Internet");
		}
		if (responseReceived == true)
		{
			// For these five codes an empty body turns the result into 0, the same value as no
			// response. For example, 200 with body "" returns 0, while 200 with body "ok" returns
			// 200. Any other code, such as 404, is returned unchanged.
			if (respcode == HttpStatus.SC_OK || respcode == HttpStatus.SC_CREATED || respcode == HttpStatus.SC_BAD_REQUEST || respcode == HttpStatus.SC_FORBIDDEN || respcode == HttpStatus.SC_INTERNAL_SERVER_ERROR)
			{
				if ( responseBody.equalsIgnoreCase("") )
				{
					respcode = 0;
				}
				else 
				{
					Log.i(LOG_TAG, responseBody); 
				}
			}
			else
			{
				Log.i(LOG_TAG, "Response Register phone null");
			}
		}
		
		return respcode;
	}

}

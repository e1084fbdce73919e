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
	 * Sends a blocking GET to reg_new_number and returns the HTTP status. It returns 0 when wifi
	 * is down, the URL check fails, usr is null or empty, or the request throws.
	 */
	public int requestUrls(String usr, String reg_new_number)
	{

		
		int respcode = 0;
		String enemsg = "";
		boolean response_msg = false;
		HttpResponse balanceresponce;
		
		if (LinphoneManager.getInstance().isWifiConnected())
		{
			if (CustomFunctions.checkURL(reg_new_number))
			{
				if (usr != null && !usr.equals(""))
				{
					HttpClient httpclient1 = new DefaultHttpClient();
					try {			
						HttpGet httpbalance = new HttpGet(reg_new_number);
						balanceresponce = httpclient1.execute(httpbalance);
						StatusLine status = balanceresponce.getStatusLine();
						respcode = status.getStatusCode();
						enemsg = EntityUtils.toString(balanceresponce.getEntity());
						response_msg = true;
					} 
					catch (Exception e) 
					{
						Log.e(e, e.getMessage());
					}
					finally
					{
						httpclient1.getConnectionManager().shutdown();
					}
				}
			}
			else
			{
				// This branch is reached when CustomFunctions.checkURL rejects the URL.
				Log.i(LOG_TAG, "Server Down");
			}
		}
		else
		{
			Log.i(LOG_TAG, "No Internet");
		}
		if (response_msg == true)
		{
			// For these listed codes an empty body turns the result into 0. Any other status is
			// returned unchanged.
			if (respcode == HttpStatus.SC_OK || respcode == HttpStatus.SC_CREATED || respcode == HttpStatus.SC_BAD_REQUEST || respcode == HttpStatus.SC_FORBIDDEN || respcode == HttpStatus.SC_INTERNAL_SERVER_ERROR)
			{
				if ( enemsg.equalsIgnoreCase("") )
				{
					respcode = 0;
				}
				else 
				{
					Log.i(LOG_TAG, enemsg); 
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

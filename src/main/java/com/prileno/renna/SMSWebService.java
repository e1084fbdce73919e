package com.prileno.renna;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends a GET request to the SMS webservice and retries it
 * until the request succeeds.
 */
public class SMSWebService
{
	private static final String TAG = "SMSWebService";
	private static SMSWebService instance = null;
	private static Context context;
	private LinphonePreferences mPrefs;
	/**
	 * The retry delay is 10 * 1000 ms, so a failed attempt is repeated after 10 seconds.
	 */
	private final int reconnectIn = 10 * 1000;
	private boolean requireFetch = false;
	private String url = "";
	
	private SMSWebService(Context context){
		mPrefs = LinphonePreferences.instance();
	}; //avoids instanciation
	
	/**
	 * @return true if the SMSWebService has been instantiated
	 */
	static final boolean isInstanciated()
	{
		return instance != null;
	}
	
	public final static synchronized SMSWebService getInstance(Context ctx) 	
	{
		// Every call replaces the static context, even when it returns the existing instance.
		context = ctx;
        if (instance == null) 
        { 
        	instance = new SMSWebService(ctx);      	
        }
        return instance;
    }
	
	
	private final Runnable prepareRequest = new Runnable() {
		@Override
		public void run() {
			new AsyncRequest().execute();
		}
	};
	
	/**
	 * url_ is used as given. It has to end with "?" or "&", since "usr=" is appended with no
	 * separator. For example, an url_ ending in "?" yields "...?usr=<msisdn>&msgk=firstreg", with
	 * msisdn URL-encoded.
	 */
	public synchronized void sendSMSRequest(String msisdn, String url_){
		//url GET submission
		this.url = url_ + "usr="+Uri.encode(msisdn)+"&msgk=firstreg";
		requireFetch = true;
		
		if (requireFetch){
			// new Handler() binds to the calling thread's Looper, so this must be called from a
			// thread that has one. AsyncTask.execute in prepareRequest must then run on the UI
			// thread.
			Handler handler = new Handler();
			handler.post(prepareRequest);
		}
	}
	
	
	
	/**
	 * Blocking call, run only from AsyncRequest.doInBackground. The response body is read and
	 * discarded.
	 */
	private boolean sendRequest(){
		boolean isRequestSuccessful = false;
		
		int respcode = 0;
		boolean responseReceived = false;
		
		HttpClient httpClient = new DefaultHttpClient();
	 	try {			
		 				HttpGet httpGet = new HttpGet(url);
		 				HttpResponse response = httpClient.execute(httpGet);
		 				StatusLine status = response.getStatusLine();
		 				respcode = status.getStatusCode();
		 				EntityUtils.toString(response.getEntity());
		 				responseReceived = true;
		 				} 
		 				catch (Exception e) {
		 					Log.e(TAG, String.valueOf(e.getMessage()));
		 				}
		 				finally {
		 					httpClient.getConnectionManager().shutdown();
		 				}
		if(responseReceived){
			// 2xx success and 4xx client errors both count as a delivered request
			if (respcode == HttpStatus.SC_OK || respcode == HttpStatus.SC_CREATED 
				|| (respcode >= HttpStatus.SC_BAD_REQUEST && respcode < HttpStatus.SC_INTERNAL_SERVER_ERROR) ) {
					isRequestSuccessful = true;
				}else{
					isRequestSuccessful = false;
				}
	 
		}
		return isRequestSuccessful;
	
	}
	
	// Background task that sends the SMS webservice request
	private class AsyncRequest extends AsyncTask<Void, Void, Boolean> {
				
		// flag to indicate request completion
		boolean isRequestSuccessful = false;
		
		@Override
		protected void onPreExecute() {
		
		}
	
		/**
		 * Sends the request once wifi is connected and an account is registered
		 * */
		@Override
		protected Boolean doInBackground(Void... arg0) {
			
			// to make sure that Linphone has instantiated 
			// before trying to acccess the SMS webservice
			if (LinphoneManager.isInstanciated()){
				// If LinphoneManager is not instantiated the result stays false, which also leads
				// to a retry.
				if (!LinphoneManager.getInstance().isWifiConnected()){
					// no data connectivity yet... check again after a while
					Log.i(TAG,">  wifi not connected");
					isRequestSuccessful = false;
				}else{
					if(mPrefs.getAccountCount() == 0 || !LinphoneManager.getInstance().isUserRegistered()){
						//an account has not been configured yet
						Log.i(TAG,">  account not configured yet...");
						isRequestSuccessful = false;
					}else{
						// configuration is ready... start SMS webservice request
						isRequestSuccessful = sendRequest();
					}
				}
				
			
			}

			return isRequestSuccessful;
		}
	
	
		
	
		/**
		 * Schedules another attempt if the request did not succeed
		 * **/
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);		
			// A 4xx status also reaches this branch, so it ends the retries as well. Any other
			// outcome schedules another attempt, with no limit on the number of retries.
			if(result){
				Log.i(TAG,">  request sent successfully...");	
			}else{
				Log.i(TAG,">  connecting to SMS webservice...");
						Handler handler = new Handler();
						handler.postDelayed(prepareRequest, reconnectIn);
			}
		}
	}
	
	
}

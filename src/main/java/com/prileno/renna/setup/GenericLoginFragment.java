/*
 * Setup login screen with two paths chosen by LinphonePreferences.isSuperUser. A super user sees a
 * domain field and is logged in directly through SetupActivity.genericLogIn with the typed login,
 * password and domain. Other users enter a phone number and password, which go through checks on
 * connectivity, the ProfileManager provisioning profile and the number's format. The number is
 * then prefixed with the profile's country code and checked with the server by
 * ValidateAccountAsync, whose success answer triggers the same genericLogIn. The forgot/register
 * button hands control to SetupActivity.displayActivateAccount.
 */
package com.prileno.renna.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.prileno.renna.CustomFunctions;
import com.prileno.renna.LinphoneManager;
import com.prileno.renna.LinphonePreferences;
import com.prileno.renna.ProfileManager;
import com.prileno.renna.R;
import com.prileno.renna.UserManager;

import org.apache.http.HttpStatus;

public class GenericLoginFragment extends Fragment implements View.OnClickListener {
	private EditText login, password, domain;
    private ImageView apply,setup_forgot_register;
      

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_generic_login, container, false);
		
		
		login = (EditText) view.findViewById(R.id.setup_username);
		password = (EditText) view.findViewById(R.id.setup_password);
		domain = (EditText) view.findViewById(R.id.setup_domain);
		apply = (ImageView) view.findViewById(R.id.setup_apply);
		apply.setOnClickListener(this);
		
		
		
		setup_forgot_register = (ImageView) view.findViewById(R.id.setup_forgot_register);
		setup_forgot_register.setOnClickListener(this);
		
		if (LinphonePreferences.instance().isSuperUser()) {
			domain.setVisibility(View.VISIBLE);
		} else {
			// For non-super users the login field never keeps a leading zero: if the first
			// character is '0' the whole text is cleared, not just that digit, so typing "0" or
			// pasting "0912" leaves the field empty.
			login.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void afterTextChanged(Editable s) {					
					if (s.length() > 0) {
						if (s.charAt(0) == '0') {
							s.clear();
						}
					}
				}
			});			
		}
		
		return view;
	}
	
	
	
    
    
    

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String local_login = login.getText().toString();		
		String local_password = password.getText().toString();
		// The domain, country code and number pattern come from the provisioning profile, not from
		// the form; the typed domain field is read only on the super-user path.
		String local_domain = ProfileManager.instance(getActivity()).getDomain();	
		String countryCode = ProfileManager.instance(getActivity()).getCountryCode();
		String numberPattern = ProfileManager.instance(getActivity()).getCountryPattern();
		ProfileManager.instance(getActivity()).getAuthenticateAccountUrl();		
		String requestUrl = getString(R.string.account_validation_url);
		if (id == R.id.setup_apply) {
		if (LinphonePreferences.instance().isSuperUser()) {
				// All three fields must be non-empty; the domain is taken from the domain field,
				// which is visible only for super users.
				if ((!TextUtils.isEmpty(local_login) && !TextUtils.isEmpty(local_password) && !TextUtils.isEmpty(domain.getText()))) {
					SetupActivity.instance().genericLogIn(local_login, local_password, domain.getText().toString());
				} else {
					Toast.makeText(getActivity(), "Fill in empty fields.", Toast.LENGTH_LONG).show();
				}
			}else {
				// The checks run in order and the first one that fails shows its toast: no Wi-Fi,
				// then an incomplete profile or missing validation URL, then an invalid number for
				// the default country, then a password shorter than six characters.
				if (!LinphoneManager.getInstance().isWifiConnected())
	        	{
	        		Toast.makeText(getActivity(), getString(R.string.nointernet), Toast.LENGTH_LONG).show();
	        	}
	        	else if ((TextUtils.isEmpty(local_domain) || TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(numberPattern)) || TextUtils.isEmpty(requestUrl))
	        	{
	        		Toast.makeText(getActivity(), getString(R.string.alert_provisioning_profile_error), Toast.LENGTH_LONG).show();
	        	}else if(CustomFunctions.isValidPhoneNumber(login.getText().toString(),getString(R.string.default_country)))
	        	{
		        		if(local_password == null || local_password.length()<6){
							Toast.makeText(getActivity(), getString(R.string.alert_valid_password), Toast.LENGTH_LONG).show();
		        		}
		        		else {

		        			hideSoftInput();
		        			
		        			// replace drops every '+', so with country code "+968" and login
		        			// "91234567" the account name becomes "96891234567".
		        			if(countryCode.startsWith("+"))
		        				countryCode=countryCode.replace("+","");
		        			
		        		 	local_login = countryCode+login.getText().toString();
		        		 	
		        			// The stored phone number is reset before the request is sent,
		        			// whatever the answer turns out to be.
		        			LinphonePreferences.instance().setPhoneNumber("");		        		 	
			        		new ValidateAccountAsync(local_login,local_password,local_domain,requestUrl).execute();

		        		}
		        	}
	        	else {		        		
					Toast.makeText(getActivity(), getString(R.string.alert_valid_phone), Toast.LENGTH_LONG).show();
					// Focus returns to the login field with the cursor after its last character so
					// the number can be corrected in place.
					login.requestFocus();
					if (!TextUtils.isEmpty(login.getText())) 
		        		login.setSelection(login.getText().length());
					
		        }	
			}
		} else {
		// Any click other than apply reaches this branch; only the forgot/register button acts on
		// it.
		if (id == R.id.setup_forgot_register) {
			SetupActivity.instance().displayActivateAccount(); }
	    }
			
	}
	
			
	/**
	 * Sends the prefixed number and password to the validation URL on a background thread, with
	 * both buttons disabled and a progress dialog showing meanwhile. The answer is read as an
	 * array holding the HTTP status code as text at index 0 and a message at index 1; null means
	 * no answer came back.
	 */
	private class ValidateAccountAsync extends AsyncTask<Void, Void, String[]> {
		 private ProgressDialog progressBar;		  
		 private String _username = null;
		 private String _password = null;
		 private String _requestUrl = null;
		 private String _domain = null;
		 
		 public ValidateAccountAsync(String username,String password,String domain,String requestUrl) {
		  this._username = username;
		  this._password = password;
		  this._domain = domain;
		  this._requestUrl = requestUrl;		  
		 }
		 
		 private void showLoader() {			 
			 apply.setEnabled(false);
			 setup_forgot_register.setEnabled(false);
			 progressBar = ProgressDialog.show(getActivity(),"Please Wait","Authenticating...");
		 }
		 
		 /**
		  * Re-enables both buttons so another attempt can be made, and dismisses the dialog only
		  * if it is still showing.
		  */
		 private void hideLoader() {
			 apply.setEnabled(true);
			 setup_forgot_register.setEnabled(true);
		  if (progressBar.isShowing()) {
			  progressBar.dismiss();
		  }
		 }
		 
		 @Override
		 protected void onPreExecute(){  // Call Before background service 
			 showLoader();
		 }
		 
		 @Override
		 protected String[] doInBackground(Void... params) {	
		  // Runs on the worker thread; its array is handed to onPostExecute on the UI thread.
		  return new UserManager(getActivity()).validateAccount(_username, _password, _requestUrl);
		 }
		 
		 @Override
		 protected void onPostExecute(String[] response) {
		  // A screen that was rotated or left meanwhile has no window to show the answer in.
		  if (!isAdded()) {
			  return;
		  }
		  hideLoader();
		  if (response != null)
			  {
			  	// Index 0 must hold an integer string such as "201" or parseInt throws; index 1 is
			  	// the text shown when the code is not a success.
			  	int responseCode = Integer.parseInt(response[0]);
			  	String responseMessage=response[1];

				// 200 or 201 counts as success and logs in with the prefixed username, the
				// password and the profile domain; any other code shows the server's message.
				if(responseCode==HttpStatus.SC_OK || responseCode==HttpStatus.SC_CREATED)
			  		SetupActivity.instance().genericLogIn(_username, _password, _domain);
				else{
					Toast.makeText(getActivity(), responseMessage,Toast.LENGTH_LONG).show();
				}
			  
			  }
		  	
		  else{
			  // A null result from validateAccount gives a generic connection toast instead of a
			  // server message.
			  Toast.makeText(getActivity(), "Unable to connect" ,Toast.LENGTH_LONG).show();
		  	}
		  
		 }
		}
	

	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	/**
	 * Uses the login field's window token; called just before validation starts.
	 */
	public void hideSoftInput() {
	    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(login.getWindowToken(), 0);
		}
	

}

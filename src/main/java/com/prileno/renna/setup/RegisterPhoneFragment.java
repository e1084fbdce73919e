/*
 * Setup screen for registering a phone number. A spinner of country names and a parallel array of
 * dial codes share indexes, so choosing a country rewrites the phone field to that dial code, and
 * the screen starts on the Oman entry. A tap on register checks connectivity and the number's
 * format, then asks the user to confirm the number. On confirmation the number's first character
 * is stripped and the number is sent to the register URL in a background task. The server's status
 * code decides whether the number is saved and which page name goes to
 * SetupActivity.registerPhone.
 */
package com.prileno.renna.setup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.CheckBoxPreference;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prileno.renna.CustomFunctions;
import com.prileno.renna.LinphoneManager;
import com.prileno.renna.LinphonePreferences;
import com.prileno.renna.LinphoneService;
import com.prileno.renna.R;

import org.apache.http.HttpStatus;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.PayloadType;

public class RegisterPhoneFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private EditText  registerPhone;    
	private ImageView register;
	private TextView  cc_label;
	private ProgressDialog progressBar;
	
	public LinphonePreferences mPrefs;
	
    public ArrayAdapter<CharSequence> country_dial_codes;
    public ArrayAdapter<CharSequence> country_names;
    
	public Spinner cnames_spinner;
	public View view;
	
	/**
	 * Matched by exact text against the countries array to preselect the spinner.
	 */
	private static final String DEFAULT_LOCAL = "+968 | Oman";
	/**
	 * Index restored when a number is rejected; setDefaultLocation sets it, and it stays 0 until
	 * then.
	 */
	public int defaultPosition	= 0;
	
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {   	
    	
    	// Permits everything on this thread; sendPhoneNumbertoServer makes its blocking network
    	// call off it. The policy stays in force for the whole thread after this call.
    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	StrictMode.setThreadPolicy(policy);    	
    	
		view = inflater.inflate(R.layout.setup_register_phone, container, false);
		cc_label=(TextView)view.findViewById(R.id.cc_label);
		
		registerPhone = (EditText) view.findViewById(R.id.setup_phone);
		registerPhone.setFocusable(true);
        registerPhone.setFocusableInTouchMode(true);
        registerPhone.requestFocus();
		
		
		
		register = (ImageView) view.findViewById(R.id.setup_register);
		
		register.setOnClickListener(this);
		
		
		
		/** Getting a reference to the Spinner from XML **/
        cnames_spinner = (Spinner) view.findViewById(R.id.cnames_spinner);
       
        
        /** Setting an OnItemSelectedListener for the Spinner. This OnItemSelectedListener will
         * raise an event when an Item in the spinner is selected **/
        cnames_spinner.setOnItemSelectedListener(this);    
      
        /** For populating the Spinner with countries and dial codes, we will use a 
         *  ArrayAdapter **/
        country_names = ArrayAdapter.createFromResource(view.getContext(),R.array.countries_array, android.R.layout.simple_spinner_item);
        // Read by the same index as country_names, so both arrays must list countries in the same
        // order and have the same length.
        country_dial_codes = ArrayAdapter.createFromResource(view.getContext(),R.array.country_dial_codes, android.R.layout.simple_spinner_item);
        country_names.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         cnames_spinner.setAdapter(country_names);
         
         
         // Preselects by exact text; setDefaultLocation below may select the same entry again and
         // also fills the field.
         cnames_spinner.setSelection(
         	    country_names.getPosition(DEFAULT_LOCAL));
        
         setDefaultLocation();
		

         // This dialog is never shown, so the isShowing check in the register response stays false
         // until registerPhoneNumber replaces it.
         progressBar=new ProgressDialog(getActivity());

		return view;
	}
		
	
	
	/**
	 * iLBC is switched on, SILK and 16000 Hz speex are switched off, and other codecs are left as
	 * they are. A failure for one codec is printed and the loop continues.
	 */
	public void initAudioSettings()
	{
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		for (PayloadType pt : lc.getAudioCodecs()) {
			final CheckBoxPreference codec = new CheckBoxPreference(LinphoneService.instance());
			codec.setTitle(pt.getMime());
			codec.setSummary(pt.getRate() + " Hz");

			if (pt.getMime().equalsIgnoreCase("iLBC")) {
				try {
					LinphoneManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(pt, true);
				} catch (LinphoneCoreException e) {
					e.printStackTrace();
				}
			}
			else if (pt.getMime().equalsIgnoreCase("SILK") || ((pt.getMime().equalsIgnoreCase("speex") && pt.getRate() == 16000))) {
				try {
					LinphoneManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(pt, false);
				} catch (LinphoneCoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    
    

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setup_register) {
	        	//Check Internet
	        	if (!LinphoneManager.getInstance().isWifiConnected())
	        	{
	        		Toast.makeText(getActivity(), getString(R.string.nointernet), Toast.LENGTH_LONG).show();
	        	}
	        	else if(!CustomFunctions.isValidPhoneNumber(registerPhone.getText().toString(),getString(R.string.default_country)))
	        	{
					Toast.makeText(getActivity(), getString(R.string.alert_valid_phone), Toast.LENGTH_LONG).show();
					registerPhone.requestFocus();
					cnames_spinner.setSelection(defaultPosition); 
					registerPhone.setText(country_dial_codes.getItem(defaultPosition).toString());
					registerPhone.setSelection(registerPhone.getText().length());
		        }											
				else{
						// A non-cancelable confirmation showing the number: Edit closes it and
						// keeps the text, OK sends it.
						final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getString(R.string.phone_alert_title))
				               .setMessage(getString(R.string.phone_alert_body_text)+" "+registerPhone.getText().toString())
				               .setCancelable(false)
				               .setPositiveButton(getString(R.string.phone_alert_ok), new DialogInterface.OnClickListener() {
				                   public void onClick(final DialogInterface dialog, final int id) {
				               	   hideSoftInput();
				               	   String local_login = registerPhone.getText().toString();

				               	   
				               	   // Removes the first character whatever it is; with the field
				               	   // filled from a dial code such as "+968", "+96891234567" is
				               	   // sent as "96891234567".
				               	   StringBuilder sb = new StringBuilder(local_login);
				               	   sb.deleteCharAt(0);
				               	   local_login = sb.toString();
				               	   				               	    				               	   
				               	   registerPhoneNumber(local_login);
				               	   
				               }
				               })
				               .setNegativeButton(getString(R.string.phone_alert_edit), new DialogInterface.OnClickListener() {
				                   public void onClick(final DialogInterface dialog, final int id) {
				                   dialog.cancel();
				               }
				               });

						final AlertDialog alert = builder.create();
						alert.show();
		        	   						
						}
	        	}
	}	

	
	/**
	 * Persists the number in LinphonePreferences; in this class it is called only after a 200 or
	 * 201 answer.
	 */
	public void savePhoneNumber(String local_login){			
		LinphonePreferences.instance().setPhoneNumber(local_login);		    
	}
	
	public String getPhoneNumber(){			
		return LinphonePreferences.instance().getPhoneNumber();		    
	}
	
	public void registerPhoneNumber(String local_login)
	{		
		// This dialog must be showing when the request of sendPhoneNumbertoServer answers,
		// because navigation only happens while it is showing.
		progressBar=ProgressDialog.show(getActivity(),"Please Wait","Registering Mobile Number...");
		
		sendPhoneNumbertoServer(local_login);
	}
	
	public void sendPhoneNumbertoServer(final String local_login)
	{
	    	
		// Built by plain concatenation: the resource text, then "usr=", then the number unchanged.
		final String register_phone_url = getString(R.string.register_phone_url)+"usr="+local_login;

		// The blocking request runs off the UI thread; its status code is handled back on it.
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return LinphoneManager.getInstance().registerPhoneNumber(local_login,register_phone_url);
			}

			@Override
			protected void onPostExecute(Integer responseCode) {
				String callingPage="";

				// Both 200 and 201 store the number; 200 then leads to "generic_login" and 201 to
				// "verify_code". 400, 403, 500 and any other code leave callingPage empty, and
				// that empty name is still passed to registerPhone.
				if(responseCode == HttpStatus.SC_OK || responseCode == HttpStatus.SC_CREATED)
		        {
					savePhoneNumber(local_login);
		        }

				if(responseCode == HttpStatus.SC_OK)
		        {	
					callingPage="generic_login";
		        }
		        else if(responseCode == HttpStatus.SC_CREATED)
		        {        	
		        	callingPage="verify_code";
		        }
		        else if(responseCode == HttpStatus.SC_BAD_REQUEST)
		        {

		        }
		        else if(responseCode == HttpStatus.SC_FORBIDDEN)
		        {

		        }
		        else if(responseCode == HttpStatus.SC_INTERNAL_SERVER_ERROR)
		        {			

		        }

				// A screen that was rotated or left meanwhile has no dialog or screen to change.
				if (isAdded() && progressBar.isShowing()) {
					 progressBar.dismiss();

					 SetupActivity.instance().registerPhone(callingPage);

				  }
			}
		}.execute();
		
		
		
	}
		

	
	 @Override
	 public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	 {		 
	        // Clearing and then appending replaces whatever was typed, so picking a country
	        // discards entered digits and leaves only that entry's dial code, with the cursor
	        // after it.
	        registerPhone.setText("");
	        String countryDialCode=country_dial_codes.getItem(pos).toString();
	        registerPhone.append(countryDialCode, 0, countryDialCode.length());
	        

	 }


	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	
	/**
	 * The device country's dial code only gates the search: when it is non-empty, the entry
	 * selected is the first whose name contains "Oman", which also fills the field and sets
	 * defaultPosition. Any exception is printed and the earlier selection stays.
	 */
	public void setDefaultLocation()
	{
		try
		{
			String currLocation=CustomFunctions.getCountryDialCode(CustomFunctions.getUserCountry(view.getContext()));
			if(country_names!=null && !currLocation.equalsIgnoreCase(""))
	        {
	        	for(int i = 0; i < country_names.getCount(); i++)
	        	{
	        		if (((String)country_names.getItem(i)).contains("Oman"))
	        		{
	        		    cnames_spinner.setSelection(i);
	        		    registerPhone.setText(country_dial_codes.getItem(i).toString());
	        		    
	        		    defaultPosition=i;
	        		    break;
	        		}
	        	}	        		        	
	        }
	        
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	
	
	

	@Override
	public void onResume() {		
		// Focus and the keyboard are requested 100 ms later through the field's message queue, not
		// during onResume itself.
		registerPhone.postDelayed(new Runnable() {
            @Override
            public void run() {
            	registerPhone.requestFocus();                
                
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(registerPhone, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
		
		super.onResume();
	}
	
	/**
	 * Uses the phone field's window token; called when the user confirms the number, before the
	 * progress dialog appears.
	 */
	public void hideSoftInput() {
		    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(registerPhone.getWindowToken(), 0);
		}
	

	
	
}

/*
 * Setup screen where the user types a numeric validation code and taps an image button to submit
 * it. A click first hides the keyboard and adjusts the audio codecs of the Linphone core. It then
 * checks the code against a 4-to-6-digit rule and, if the code passes, hands the text to the
 * running SetupActivity through codeValidation. An invalid code only shows a toast and leaves the
 * screen as it is.
 */
package com.prileno.renna.setup;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.prileno.renna.LinphoneManager;
import com.prileno.renna.LinphonePreferences;
import com.prileno.renna.LinphoneService;
import com.prileno.renna.R;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.PayloadType;

public class CodeValidationFragment extends Fragment implements View.OnClickListener {
	private EditText cv;
	private ImageView validate;
    
	public LinphonePreferences mPrefs;
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_code_validation, container, false);
		cv = (EditText) view.findViewById(R.id.codeValidations);
		
		validate = (ImageView) view.findViewById(R.id.setup_code_validation);
		validate.setOnClickListener(this);
				
		return view;
	}
    
    
	
	
	/**
	 * Walks the core's audio codecs. iLBC is switched on, SILK and speex at 16000 Hz are switched
	 * off, and other codecs, including speex at other rates such as 8000 Hz, keep their current
	 * state. A failure to change one codec is printed and the loop goes on to the next.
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
	
	/**
	 * Both checks give the same toast. The length test rejects empty or wrong-length input, and
	 * the pattern then rejects non-digits, so "1234" and "123456" pass while "123" and "12a4"
	 * fail.
	 */
	public boolean isValidCodeNumber()
    {				
		boolean isValid = true;
		String CodePattern = "^[0-9]{4,6}$";
		
		if(cv.getText() == null || cv.length() == 0  || cv.length() > 6 || cv.length()<4){
			Toast.makeText(getActivity(), getString(R.string.first_launch_no_code_number), Toast.LENGTH_LONG).show();
			isValid = false;
		}else if (!cv.getText().toString().matches(CodePattern))
		{
			Toast.makeText(getActivity(), getString(R.string.first_launch_no_code_number), Toast.LENGTH_LONG).show();
			isValid = false;
		}				
		return isValid;
    }
	
    
    
    
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(cv.getWindowToken(), 0);
	    
	    int id = v.getId();
	    // Runs on every click, before the id is checked and before the code is validated, so the
	    // codec changes happen even when validation fails.
	    initAudioSettings();
		if (id == R.id.setup_code_validation) {
			if(isValidCodeNumber()){
				SetupActivity.instance().codeValidation(cv.getText().toString());
				
	        }
		}
	}	    	
}

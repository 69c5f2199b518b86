/*
 * Reads a typed offer code, stores hideAds as true in default shared preferences when the code
 * matches, shows a toast with the outcome and then closes.
 */
package com.tormetor.android.automemman;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Dialog for accepting offer codes and hiding ads for the user.
 */
public class OfferCodeDialog extends FragmentActivity {

	private TextView offerCodeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offer_code_dialog);
		
		offerCodeText = (TextView) findViewById(R.id.offerCodeText);

		Button submitButton = (Button) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check uses contains, so extra text around either accepted code still
				// matches; anything else, an empty field included, is rejected.
				String offerCode = offerCodeText.getText().toString();
				
				//Offer codes
				if(offerCode.contains("12312012") || offerCode.contains("12322012")){
					
					SharedPreferences preference = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = preference.edit();
					editor.putBoolean("hideAds", true);
					
					// commit writes synchronously, so the flag is stored before the activity
					// finishes.
					editor.commit();
					
					Toast.makeText(getApplicationContext(), "Offer accepted.", Toast.LENGTH_SHORT).show();
				}
				else{
					//Invalid offer code
					Toast.makeText(getApplicationContext(), "Offer NOT accepted.", Toast.LENGTH_SHORT).show();
				}
				
				// The activity closes after either outcome, so another try means opening it again.
				finish();
			}

		});

	}
}

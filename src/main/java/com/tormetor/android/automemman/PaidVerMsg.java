/*
 * Shows the paid_version string as an HTML paragraph with tappable links and closes when its
 * button is pressed.
 */
package com.tormetor.android.automemman;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PaidVerMsg extends Activity {


	private TextView txvAbout;
	private Button button1;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paid_version_msg);
        
        //get references to labels and buttons
        txvAbout = (TextView) findViewById(R.id.paidvermsgtxt);
        button1  = (Button) findViewById(R.id.button01);
        
        
        txvAbout.setText(Html.fromHtml("<p>" + getString(R.string.paid_version) +
				"</p>"));
		// LinkMovementMethod lets the anchors built by Html.fromHtml receive taps; without it the
		// links would show but do nothing.
		txvAbout.setMovementMethod(LinkMovementMethod.getInstance());
        
        //close the message
        button1.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		finish();
        	}
        });
    }

}

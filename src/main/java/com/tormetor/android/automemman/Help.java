/*
 * Steps through ten help pages, starting at the page number passed as the PAGENO string extra.
 * currentPageNo tracks the page on screen; Continue and Back move it by one and call
 * displayHelpPage, which fills the page counter, the HTML text and the optional screenshot. Back
 * on page 1 and Continue on page 10 close the activity. Views keep their state between pages, so a
 * label set on one page stays until another page sets it.
 */
package com.tormetor.android.automemman;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Help extends Activity {
	private TextView txvHelp;
	private TextView txvPageNo;
	private Button btnContinue;
	private Button btnBack;
	private ImageView imgView;
	
	/**
	 * Page on screen, expected in 1..10; the listeners compare it with 1 and 10 to choose between
	 * moving and finishing.
	 */
	private int currentPageNo;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        
        //get references to labels and buttons
        txvHelp = (TextView) findViewById(R.id.helptext);
        txvPageNo = (TextView) findViewById(R.id.page);
        btnBack  = (Button) findViewById(R.id.btn_Back);
        btnContinue  = (Button) findViewById(R.id.btn_Continue);
        imgView  = (ImageView) findViewById(R.id.ImageView01);
        
        
        //initialize help page and current page number
        Intent intent = getIntent();
        // PAGENO must be a decimal string such as "3"; it is parsed here for the counter and
        // parsed again inside displayHelpPage.
        currentPageNo = Integer.parseInt(intent.getStringExtra("PAGENO"));
        displayHelpPage(intent.getStringExtra("PAGENO"));
        
        //go to the next page
        btnContinue.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Example: on page 9 this shows page 10 and sets the counter to 10; a second press
        		// takes the else branch and closes the activity.
        		if(currentPageNo != 10){
        			displayHelpPage(Integer.toString(currentPageNo+1));
        			currentPageNo++;
        		}
        		else{
        			finish();
        		}
        	}
        });
        
        //go back to the previous page
        btnBack.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// On page 1 Back carries the skip label, so pressing it leaves the help entirely.
        		if(currentPageNo == 1){
        			finish();
        		}
        		else{
        			displayHelpPage(Integer.toString(currentPageNo-1));
        			currentPageNo--;
        		}
        	}
        });
    }
    
    /**
     * displays the specified help page, its corresponding page number and the navigation buttons.
     * @param pageNo page number
     */
    private void displayHelpPage(String pageNo) {
    	
    	// A number outside 1..10 matches only the default case and leaves the screen unchanged.
    	switch(Integer.parseInt(pageNo)){
    		
    		case 1:{
    			PackageManager pm = this.getPackageManager();
    			PackageInfo pi = null;
    	    	
    	    	try {
    				// Flags 0 asks only for the basic PackageInfo, which is enough for the
    				// versionName used below.
    				pi = pm.getPackageInfo(getPackageName(), 0);
    			} catch (PackageManager.NameNotFoundException e) {
    				e.printStackTrace();
    			}
    	    	
    	    	
    			txvPageNo.setText("1 / 10");
    			// Two paragraphs; the second is a bold link whose text is "version " followed by
    			// the installed versionName.
    			txvHelp.setText(Html.fromHtml("<p>" + getString(R.string.help1a) +
    					"</p><p>" + getString(R.string.help1b) +
    					" <b><a href=\"http://apps.example/changelog/\">" +
    					"version " + pi.versionName + "</a></b></p>"));
    			txvHelp.setMovementMethod(LinkMovementMethod.getInstance()); //ensure clickable
    			imgView.setVisibility(View.GONE); //hide image
    			// Only pages 1 and 2 set the Back label; moving forward from page 1 always passes
    			// page 2, which restores the normal label.
    			btnBack.setText(getString(R.string.skip));
    	    	break;
    		}
	    	case 2:{
	    		txvPageNo.setText("2 / 10");
	    		txvHelp.setText(Html.fromHtml(getString(R.string.help2a)));
	    		// Each page sets the movement method again so that links in its HTML string
	    		// resource respond to taps.
	    		txvHelp.setMovementMethod(LinkMovementMethod.getInstance());
	    		imgView.setImageResource(R.drawable.help2_cropped); //include a screenshot
	    		imgView.setVisibility(View.VISIBLE); //ensure it is visible
	    		btnBack.setText(getString(R.string.help_back));
	    		break;
	    	}
	    	case 3:{
	    		txvPageNo.setText("3 / 10");
	    		txvHelp.setText(Html.fromHtml(getString(R.string.help3a)));
	    		txvHelp.setMovementMethod(LinkMovementMethod.getInstance());
	    		imgView.setVisibility(View.GONE); //hide image
	    		break;
	    	}
	    	case 4:{
	    		txvPageNo.setText("4 / 10");
	    		// Three paragraphs, each a bold lead-in string followed by its explanation; page 5
	    		// uses the same pattern.
	    		txvHelp.setText(Html.fromHtml("<p><b>" + getString(R.string.help4a) +
	    				"</b> " + getString(R.string.help4b) + "</p>" +
	    				"<p><b>" + getString(R.string.help4c) + "</b> " +
						getString(R.string.help4d) + "</p>" +
						"<p><b>" + getString(R.string.help4e) + "</b> " +
						getString(R.string.help4f) + "</p>"));
	    		txvHelp.setMovementMethod(LinkMovementMethod.getInstance());
	    		imgView.setVisibility(View.GONE); //hide image
	    		break;
	    	}
	    	case 5:{
	    		txvPageNo.setText("5 / 10");
	    		txvHelp.setText(Html.fromHtml("<p><b>" + getString(R.string.help5a) +
	    				"</b> " + getString(R.string.help5b) + "</p>" +
	    				"<p><b>" + getString(R.string.help5c) + "</b> " +
	    				getString(R.string.help5d) + "</p>" +
	    				"<p><b>" + getString(R.string.help5e) + "</b> " +
	    				getString(R.string.help5f) + "</p>"));
	    		txvHelp.setMovementMethod(LinkMovementMethod.getInstance());
	    		imgView.setVisibility(View.GONE); //hide image
	    		break;
	    	}
	    	case 6:{
	    		txvPageNo.setText("6 / 10");
	    		txvHelp.setText(Html.fromHtml(getString(R.string.help6a)));
	    		txvHelp.setMovementMethod(LinkMovementMethod.getInstance());
	    		imgView.setImageResource(R.drawable.help6_cropped); //include a screenshot
	    		imgView.setVisibility(View.VISIBLE); //ensure it is visible
	    		break;
	    	}
	    	case 7:{
	    		txvPageNo.setText("7 / 10");
	    		txvHelp.setText(Html.fromHtml(getString(R.string.help7a)));
	    		txvHelp.setMovementMethod(LinkMovementMethod.getInstance());
	    		imgView.setImageResource(R.drawable.help7_cropped); //include a screenshot
	    		imgView.setVisibility(View.VISIBLE); //ensure it is visible
	    		break;
	    	}
	    	case 8:{
	    		txvPageNo.setText("8 / 10");
	    		txvHelp.setText(Html.fromHtml(getString(R.string.help8a)));
	    		txvHelp.setMovementMethod(LinkMovementMethod.getInstance());
	    		imgView.setImageResource(R.drawable.help8_cropped); //include a screenshot
	    		imgView.setVisibility(View.VISIBLE); //ensure it is visible
	    		break;
	    	}
	    	case 9:{
	    		txvPageNo.setText("9 / 10");
	    		txvHelp.setText(Html.fromHtml(getString(R.string.help9a)));
	    		txvHelp.setMovementMethod(LinkMovementMethod.getInstance());
	    		imgView.setImageResource(R.drawable.help9_cropped); //include a screenshot
	    		imgView.setVisibility(View.VISIBLE); //ensure it is visible
	    		btnContinue.setText(getString(R.string.help_continue));
	    		break;
	    	}
	    	case 10:{
	    		txvPageNo.setText("10 / 10");
	    		// The first string forms a paragraph; the second is followed by a literal support
	    		// link that the movement method below makes tappable.
	    		txvHelp.setText(Html.fromHtml("<p>" + getString(R.string.help10a) + "</p>" +
	    				getString(R.string.help10b) + " <a href=\"http://support.example\">http://support.example</a>"));
	    		txvHelp.setMovementMethod(LinkMovementMethod.getInstance());
	    		imgView.setImageResource(R.drawable.help10_cropped); //include a screenshot
	    		imgView.setVisibility(View.VISIBLE); //ensure it is visible
	    		// Only pages 9 and 10 set the Continue label. Going back from page 10 always
	    		// passes page 9, which restores it.
	    		btnContinue.setText(getString(R.string.help_done));
	    		break;
	    	}
	    	default: break;
    	}
    }

}

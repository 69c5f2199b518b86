/*
 * Stand-in for the AdMob ad view. The ad service is not rebuilt here: this is a plain view that
 * keeps the ad area of a layout in place and shows whatever text the layout gives it.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

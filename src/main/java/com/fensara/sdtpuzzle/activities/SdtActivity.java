/*
 * Base activity holding one SdtView, which subclasses create in init() and expose via getView().
 */
package com.fensara.sdtpuzzle.activities;

import android.app.Activity;

import com.fensara.sdtpuzzle.views.SdtView;

public class SdtActivity extends Activity {

	// views
	protected SdtView mView;

	public SdtView getView() { return mView; }
	
	// init UI
	protected void init() {}
}

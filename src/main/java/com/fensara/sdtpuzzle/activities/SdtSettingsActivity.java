/*
 * Settings screen that edits puzzle rows, columns and sound in the shared SdtAppData singleton. On
 * OK, each value read from SdtSettingsView is written back only if it differs from the stored one,
 * and RESULT_OK is returned only when at least one changed; Cancel just closes.
 */
package com.fensara.sdtpuzzle.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fensara.sdtpuzzle.R;
import com.fensara.sdtpuzzle.models.SdtAppData;
import com.fensara.sdtpuzzle.views.SdtSettingsView;

public class SdtSettingsActivity extends SdtActivity {

	public static final String TAG = SdtSettingsActivity.class.toString();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any exception from init is only logged, so the activity may stay open without content or
		// callbacks.
		try {
			init();
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	@Override
	protected void init() {
		
		mView = new SdtSettingsView(this, R.layout.settings_view);
		setContentView(mView.getView());

		mView.setCallback(new SdtSettingsView.SdtSettingsViewCallback() {

			@Override
			public void onOk() {
				SdtAppData appData = SdtAppData.getInstance();
				int currentRowNumber = appData.getPuzzleRowNumber();
				int currentColNumber = appData.getPuzzleColNumber();
				boolean currentPlaySounds = appData.getPlaySounds();
				
				int newRowNumber = ((SdtSettingsView)mView).getRowNumber();
				int newColNumber = ((SdtSettingsView)mView).getColNumber();
				boolean newPlaySounds = ((SdtSettingsView)mView).getPlaySounds();
				boolean needToUpdate = false;
				
				// Only the row count drives the rebuild flag, which is reset to false on every OK
				// where rows are unchanged, even if columns changed.
				if (newRowNumber != currentRowNumber) {
					appData.setPuzzleRowNumber(newRowNumber);
					appData.setNeedToRebuildView(true);
					needToUpdate = true;
				} else {
					appData.setNeedToRebuildView(false);
				}
				if (newColNumber != currentColNumber) {
					appData.setPuzzleColNumber(newColNumber);
					needToUpdate = true;
				}
				if (newPlaySounds != currentPlaySounds) {
					appData.setPlaySounds(newPlaySounds);
					needToUpdate = true;
				}
				// With no change, no result is set, so the caller gets RESULT_CANCELED and its
				// settings case does nothing.
				if (needToUpdate) {
					// The intent carries no extras; the caller rereads the new values from
					// SdtAppData.
					Intent resultIntent = new Intent();
					setResult(Activity.RESULT_OK, resultIntent);
				}
				finish();
			}

			@Override
			public void onCancel() {
				// Nothing is written to SdtAppData and no result is set.
				finish();
			}

		});
	}
}

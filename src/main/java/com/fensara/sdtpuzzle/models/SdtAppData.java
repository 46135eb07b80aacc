/*
 * Keeps the app's settings in one instance, created when the class loads and reached through
 * getInstance, so every caller reads and writes the same fields. The values reach the private
 * preferences file named by Common.APP_PREFS_NAME only when saveData is called, and come back from
 * it only when restoreData is called. Between those calls, callers see only the in-memory values.
 */
package com.fensara.sdtpuzzle.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.fensara.sdtpuzzle.common.Common;

public final class SdtAppData {
	private static final SdtAppData mInstance = new SdtAppData();
	// save the setting values
	private int mPuzzleRowNumber = 5;
	private int mPuzzleColNumber = 5;
	private String mPuzzlePicturePath = "";
	private int mDefaultPuzzlePictureId = 0;
	/**
	 * Not written by saveData, so it lasts only while the process lives.
	 */
	private String mCapturedImagePath = "";

	private boolean mPlaySounds = true;

	/**
	 * Never persisted; only setNeedToRebuildView changes it.
	 */
	private boolean mNeedToRebuildView = false;

	public static SdtAppData getInstance() {
		return mInstance;
	}

	private SdtAppData() {

	}

	public void setPuzzleRowNumber(int rowNumber) {
		mPuzzleRowNumber = rowNumber;
	}

	public int getPuzzleRowNumber() {
		return mPuzzleRowNumber;
	}

	public void setPuzzleColNumber(int colNumber) {
		mPuzzleColNumber = colNumber;
	}

	public int getPuzzleColNumber() {
		return mPuzzleColNumber;
	}

	public void setPuzzlePicturePath(String filePath) {
		mPuzzlePicturePath = filePath;
	}

	public String getPuzzlePicturePath() {
		return mPuzzlePicturePath;
	}

	public void setDefaultPuzzlePictureId(int pictureId) {
		mDefaultPuzzlePictureId = pictureId;
	}

	public int getDefaultPuzzlePictureId() {
		return mDefaultPuzzlePictureId;
	}

	public void setCapturedImagePath(String imagePath) {
		mCapturedImagePath = imagePath;
	}

	public String getCapturedImagePath() {
		return mCapturedImagePath;
	}

	public void setPlaySounds(boolean playSounds) {
		mPlaySounds = playSounds;
	}

	public boolean getPlaySounds() {
		return mPlaySounds;
	}

	public void setNeedToRebuildView(boolean rebuildView) {
		mNeedToRebuildView = rebuildView;
	}

	public boolean needToRebuildView() {
		return mNeedToRebuildView;
	}

	public void saveData(Context context) {
		// The keys written here must match the ones restoreData reads, or a restored value falls
		// back to its default.
		SharedPreferences settings = context.getSharedPreferences(Common.APP_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("puzzle_row_number", mPuzzleRowNumber);
		editor.putInt("puzzle_col_number", mPuzzleColNumber);
		editor.putString("puzzle_picture_path", mPuzzlePicturePath);
		editor.putInt("default_puzzle_picture_id", mDefaultPuzzlePictureId);
		editor.putBoolean("play_sounds", mPlaySounds);
		// commit writes synchronously and blocks until the file is stored; its boolean result is
		// not checked.
		editor.commit();
	}

	public void restoreData(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Common.APP_PREFS_NAME, Context.MODE_PRIVATE);
		// These defaults are 4, while the field initializers are 5. On a first run with no saved
		// file, restoreData therefore turns a 5 by 5 grid into a 4 by 4 one.
		mPuzzleRowNumber = settings.getInt("puzzle_row_number", 4);
		mPuzzleColNumber = settings.getInt("puzzle_col_number", 4);
		mPuzzlePicturePath = settings.getString("puzzle_picture_path", "");
		mDefaultPuzzlePictureId = settings.getInt("default_puzzle_picture_id", 0);
		mPlaySounds = settings.getBoolean("play_sounds", true);	
	}
}

package com.fensara.sdtpuzzle.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.fensara.sdtpuzzle.R;
import com.fensara.sdtpuzzle.common.Common;
import com.fensara.sdtpuzzle.models.SdtAppData;
import com.fensara.sdtpuzzle.utils.cropimage.CropImageActivity;
import com.fensara.sdtpuzzle.views.SdtPuzzleMainView;

import java.io.File;

public class SdtPuzzleMainActivity extends SdtActivity {

	public static final String TAG = SdtPuzzleMainActivity.class.toString();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// Any exception from init() is only logged, so the activity stays open with whatever
			// view state was reached.
			init();
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	@Override
	protected void init() {

		// restore data before init UI
		SdtAppData.getInstance().restoreData(getApplicationContext());
		
		mView = new SdtPuzzleMainView(this, R.layout.main_puzzle_view);
		setContentView(mView.getView());

		// If mkdir fails, this is only logged, and the camera is still pointed at a file inside
		// this folder.
		String dataFolderPath = String.format("%s/%s", Environment.getExternalStorageDirectory(), Common.DATA_FOLDER_NAME);
		File dataFile = new File(dataFolderPath);
        if (!dataFile.exists()) {
            if (!dataFile.mkdir()) {
                Log.i(TAG, "Could not create data folder");
            }
        }
        
        // This one file is the camera output, the crop input, and after a crop the puzzle
        // picture, so each capture overwrites the previous one.
        String imagePath = String.format("%s/%s", dataFolderPath, Common.CAMERA_CAPTURED_FILE_NAME);
        SdtAppData.getInstance().setCapturedImagePath(imagePath);

		mView.setCallback(new SdtPuzzleMainView.SdtPuzzleMainViewCallback() {

			@Override
			public void onSuccessful() {
			}

			@Override
			public void onSettingsClicked() {
				Intent i = new Intent(getApplicationContext(), SdtSettingsActivity.class);
				startActivityForResult(i, Common.RC_SETTINGS);
			}

			@Override
			public void onCaptureClicked() {
				String filePath = SdtAppData.getInstance().getCapturedImagePath();
				File file = new File(filePath);
		        Uri outputFileUri = Uri.fromFile(file);
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (outputFileUri != null) {
					// With EXTRA_OUTPUT set, the camera writes to the file instead of returning
					// the image in the result intent, so case 0 reads the stored path rather than
					// data.
					captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				}
				startActivityForResult(captureIntent, Common.RC_CAMERA_CAPTURE);
			}

			@Override
			public void onGalleryClicked() {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				// Unlike a capture, a picked image is not sent through cropping.
				startActivityForResult(photoPickerIntent, Common.RC_SELECT_IMAGE);
			}

		});
	}

	public void cropPhoto(String photo) {

		File file = new File(photo);
        Uri outputFileUri = Uri.fromFile(file);

		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("image-path", outputFileUri.getPath());
		intent.putExtra("scale", true);
		// The crop screen receives a plain file path under "image-path", not a URI string.
		startActivityForResult(intent, Common.RC_CROP_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result other than RESULT_OK leaves the picture and the view unchanged.
		switch (requestCode) {
			case Common.RC_CAMERA_CAPTURE: {
				if (resultCode == RESULT_OK) {
					// request crop photo
					String capturedImagePath = SdtAppData.getInstance().getCapturedImagePath();
					cropPhoto(capturedImagePath);
				}
				break;
			}

			case Common.RC_SELECT_IMAGE: {
				if (resultCode == RESULT_OK) {
					// look up the file path of the picked image and use it directly
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					// A provider may give no cursor, no row or no path. The picture then stays.
					if (cursor == null) {
						break;
					}
					String filePath = null;
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						filePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
					}
					cursor.close();
					if (filePath == null) {
						break;
					}
					SdtAppData.getInstance().setPuzzlePicturePath(filePath);
					((SdtPuzzleMainView) mView).refresh(true, true);
				}
				break;
			}
	
			case Common.RC_CROP_IMAGE: {
				if (resultCode == RESULT_OK) {
					// use cropped photo
					String capturedImagePath = SdtAppData.getInstance().getCapturedImagePath();
					SdtAppData.getInstance().setPuzzlePicturePath(capturedImagePath);
					((SdtPuzzleMainView) mView).refresh(true, true);
				}
				break;
			}
			
			case Common.RC_SETTINGS: {
				if (resultCode == RESULT_OK) {
					SdtAppData appData = SdtAppData.getInstance();
					// This flag is set by SdtSettingsActivity.onOk before it returns RESULT_OK.
					if (appData.needToRebuildView()) {
						// Settings changed, need to refresh puzzle view
						((SdtPuzzleMainView) mView).refresh(true, true);
					}
				}
				break;
			}
		}
	}

	protected String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		// A provider may give no cursor or no row, and then there is no path.
		if (cursor == null) {
			return null;
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
		cursor.close();
		return path;
	}

	@Override
	public void onPause() {
		super.onPause();
		((SdtPuzzleMainView)mView).pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		((SdtPuzzleMainView)mView).resume();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// save app data when the activity stops
		SdtAppData.getInstance().saveData(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((SdtPuzzleMainView)mView).destroy();
	}

}

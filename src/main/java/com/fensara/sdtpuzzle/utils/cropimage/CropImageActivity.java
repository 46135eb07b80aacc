package com.fensara.sdtpuzzle.utils.cropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.fensara.sdtpuzzle.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen. It shows the picture at the plain file path in "image-path" with a square frame
 * that the user places. OK writes the framed part as JPEG over the same file and answers
 * RESULT_OK; cancel, or a picture that cannot be read, answers RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

	public static final String TAG = CropImageActivity.class.toString();

	private String mImagePath = null;
	private Bitmap mBitmap = null;
	private CropImageView mImageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_view);

		mImagePath = getIntent().getStringExtra("image-path");
		mBitmap = getBitmap(mImagePath);
		if (mBitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		mImageView = findViewById(R.id.image);
		mImageView.setImageBitmap(mBitmap);

		findViewById(R.id.ok_image_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCroppedBitmap();
				finish();
			}
		});

		findViewById(R.id.cancel_image_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the file is left as it was
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Decodes the file at about the screen's size, which is all the puzzle needs. Returns null when
	 * the file cannot be read as a picture.
	 */
	protected Bitmap getBitmap(String bitmapFile) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decodeFile(bitmapFile, options);

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int screenSize = Math.max(metrics.widthPixels, metrics.heightPixels);
			int photoSize = Math.max(options.outWidth, options.outHeight);

			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inSampleSize = Math.max(1, photoSize / screenSize);
			return decodeFile(bitmapFile, bmOptions);
		} catch (IOException e) {
			Log.i(TAG, e.toString());
			return null;
		}
	}

	private Bitmap decodeFile(String bitmapFile, BitmapFactory.Options options) throws IOException {
		try (FileInputStream in = new FileInputStream(bitmapFile)) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}

	protected void saveCroppedBitmap() {
		Rect cropRect = mImageView.getCropRect();
		Bitmap croppedBitmap = Bitmap.createBitmap(mBitmap, cropRect.left, cropRect.top,
				cropRect.width(), cropRect.height());
		try {
			FileOutputStream out = new FileOutputStream(mImagePath);
			croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK);
		} catch (IOException e) {
			Log.i(TAG, e.toString());
			setResult(RESULT_CANCELED);
		}
	}
}

package com.fensara.sdtpuzzle.utils.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the picture fitted into the view with a square crop frame over it. A drag inside the frame
 * moves it, a drag from its bottom-right corner resizes it, and the frame always stays inside the
 * picture. The frame is kept in the picture's own pixels.
 */
public class CropImageView extends View {
	// touch area around the corner and the side of the drawn corner mark, in view pixels
	private static final int HANDLE_SIZE = 24;
	private static final int MIN_CROP_SIZE = 16;

	private Bitmap mBitmap = null;
	private RectF mCropRect = new RectF();
	private RectF mImageRect = new RectF();
	private float mScale = 1.0f;
	private boolean mMoving = false;
	private boolean mResizing = false;
	private float mLastX = 0;
	private float mLastY = 0;
	private Paint mFramePaint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFramePaint.setColor(Color.YELLOW);
		mFramePaint.setStrokeWidth(3);
	}

	/**
	 * Shows the picture with the largest square frame that fits, centred.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		mCropRect.set((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
		invalidate();
	}

	/**
	 * The frame in the picture's pixels, a square inside the picture.
	 */
	public Rect getCropRect() {
		int left = (int) mCropRect.left;
		int top = (int) mCropRect.top;
		int size = (int) mCropRect.width();
		return new Rect(left, top, left + size, top + size);
	}

	// fits the picture into the view, keeping its aspect ratio
	protected void updateImageRect() {
		mScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		float left = (getWidth() - mBitmap.getWidth() * mScale) / 2;
		float top = (getHeight() - mBitmap.getHeight() * mScale) / 2;
		mImageRect.set(left, top, left + mBitmap.getWidth() * mScale, top + mBitmap.getHeight() * mScale);
	}

	protected RectF getFrameRect() {
		return new RectF(mImageRect.left + mCropRect.left * mScale, mImageRect.top + mCropRect.top * mScale,
				mImageRect.left + mCropRect.right * mScale, mImageRect.top + mCropRect.bottom * mScale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}

		updateImageRect();
		canvas.drawBitmap(mBitmap, null, mImageRect, null);

		RectF frame = getFrameRect();
		mFramePaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(frame, mFramePaint);
		mFramePaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(frame.right - HANDLE_SIZE / 2, frame.bottom - HANDLE_SIZE / 2, frame.right, frame.bottom, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}

		updateImageRect();
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				RectF frame = getFrameRect();
				mResizing = Math.abs(x - frame.right) <= HANDLE_SIZE && Math.abs(y - frame.bottom) <= HANDLE_SIZE;
				mMoving = !mResizing && frame.contains(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				if (mMoving) {
					// moves by the change since the last event, kept inside the picture
					float left = mCropRect.left + (x - mLastX) / mScale;
					float top = mCropRect.top + (y - mLastY) / mScale;
					left = Math.max(0, Math.min(left, mBitmap.getWidth() - mCropRect.width()));
					top = Math.max(0, Math.min(top, mBitmap.getHeight() - mCropRect.height()));
					mCropRect.offsetTo(left, top);
				} else if (mResizing) {
					// the corner follows the finger along the farther axis, the frame staying square
					float size = Math.max((x - mImageRect.left) / mScale - mCropRect.left,
							(y - mImageRect.top) / mScale - mCropRect.top);
					float maxSize = Math.min(mBitmap.getWidth() - mCropRect.left, mBitmap.getHeight() - mCropRect.top);
					size = Math.min(Math.max(size, MIN_CROP_SIZE), maxSize);
					mCropRect.right = mCropRect.left + size;
					mCropRect.bottom = mCropRect.top + size;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mMoving = false;
					mResizing = false;
				}
				invalidate();
				break;
			default:
				break;
		}

		mLastX = x;
		mLastY = y;
		return true;
	}
}

/*
 * Models one puzzle piece: the picture id it belongs at, the picture id it shows now, its
 * rectangle, rotation and visibility. Hit testing maps the touch point back through the rotation
 * and checks it against the unrotated rectangle.
 */
package com.fensara.sdtpuzzle.models;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class SdtPuzzleCell {
	/**
	 * -1 until a picture id is assigned through the constructor or setter.
	 */
	private int mRightPictureId = -1;
	private int mCurrentPictureId = -1;
	private RectF mPosition = null;
	private float mRotationDegree = 0;
	private boolean mVisibility = true;

	public SdtPuzzleCell() {

	}

	public SdtPuzzleCell(int rightPictureId, int currentPictureId, RectF pos) {
		mRightPictureId = rightPictureId;
		mCurrentPictureId = currentPictureId;
		// Stores the caller's RectF itself, so later edits to that rectangle move this cell. The
		// copy constructor makes a new RectF instead.
		mPosition = pos;
	}

	// copy constructor
	public SdtPuzzleCell(SdtPuzzleCell other) {
		mRightPictureId = other.getRightPictureId();
		mCurrentPictureId = other.getCurrentPictureId();
		mPosition = new RectF(other.getPosition());
		mRotationDegree = other.getRotationDegree();
		mVisibility = other.getVisibility();
	}

	public void setRightPictureId(int rightPictureId) {
		mRightPictureId = rightPictureId;
	}

	public int getRightPictureId() {
		return mRightPictureId;
	}

	public void setCurrentPictureId(int currentPictureId) {
		mCurrentPictureId = currentPictureId;
	}

	public int getCurrentPictureId() {
		return mCurrentPictureId;
	}

	public void setPosition(RectF pos) {
		// Like the constructor, this keeps the reference rather than a copy.
		mPosition = pos;
	}

	public RectF getPosition() {
		return mPosition;
	}

	public void setRotationDegree(float rotationDegree) {
		mRotationDegree = rotationDegree;
	}

	public float getRotationDegree() {
		return mRotationDegree;
	}

	public void setVisibility(boolean visibility) {
		mVisibility = visibility;
	}

	public boolean getVisibility() {
		return mVisibility;
	}

	public boolean isPointIn(float x, float y) {
		if (mPosition == null) {
			// A cell with no position yet is never hit.
			return false;
		}

		if (mRotationDegree != 0) {
			Matrix transform = new Matrix();
			// left plus width is right and top plus height is bottom, so the pivot is the
			// rectangle's bottom-right corner.
			PointF rotationPivotPoint = new PointF(mPosition.left + mPosition.width(),
					mPosition.top + mPosition.height());
			// Rotating by the negative angle undoes the cell's rotation on the touch point, so the
			// plain contains test below works. For example, at 90 degrees, the point is turned
			// back 90 degrees around the bottom-right corner.
			transform.setRotate(-mRotationDegree, rotationPivotPoint.x, rotationPivotPoint.y);

			float pts[] = { x, y };
			transform.mapPoints(pts);
			x = pts[0];
			y = pts[1];
		}

		return mPosition.contains(x, y);
	}

	public boolean isPointIn(PointF point) {
		if (mPosition == null) {
			return false;
		}

		return isPointIn(point.x, point.y);
	}
}

/*
 * Runs a swap puzzle: a bitmap is cut into a grid of tiles, each grid slot shows one tile picture,
 * and dragging a slot onto another swaps their pictures. Callers set the bitmap, grid and sizes.
 * They then call rebuildView() to build the slots and cut the pictures, and restart() to shuffle
 * them. draw() paints the slots and the dragged tile and detects the solved state, while
 * onTouchEvent() and onPuzzleCellMoveUp() run the drag. Picture id n indexes
 * mPuzzleCellPictureList and is the home id of slot n in mPuzzleCellList, so both lists are
 * rebuilt together.
 */
package com.fensara.sdtpuzzle.views;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.fensara.sdtpuzzle.common.Common;
import com.fensara.sdtpuzzle.models.SdtAppData;
import com.fensara.sdtpuzzle.models.SdtPuzzleCell;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class SdtPuzzleView extends View {
    private static final String TAG = SdtPuzzleView.class.toString();

    private int mRowNumber = 2;
    private int mColNumber = 2;
    private int mMovesTotal = 0;
    /**
     * Grid origin on screen; only left and top feed the slot positions, while right and bottom
     * just span the view size.
     */
    private RectF mViewRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    private Bitmap mOriginPuzzleBitmap = null;
    private ArrayList<Bitmap> mPuzzleCellPictureList = new ArrayList<>();
    private ArrayList<SdtPuzzleCell> mPuzzleCellList = new ArrayList<>();

    /**
     * During a drag, mSelectedPuzzleCell is the pressed slot, hidden while dragged, and
     * mMovingPuzzleCell is a copy of it that follows the finger; both are null between drags.
     */
    private SdtPuzzleCell mMovingPuzzleCell = null;
    private SdtPuzzleCell mSelectedPuzzleCell = null;
    /**
     * Last touch position, so each ACTION_MOVE shifts the dragged tile by the change since the
     * previous event.
     */
    private Point mLastMovePoint = new Point(0, 0);
    private SdtPuzzleViewCallback mCallback = null;
    private boolean mShowHint = false;
    private int mHintTextSize = 0;
    /**
     * Set once draw() sees a solved grid; it keeps onSuccessful() and the victory sound from
     * firing on every redraw and blocks touches until restart().
     */
    private boolean mSuccessful = false;

    private int mPuzzleViewWidth = 0;
    private int mPuzzleViewHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    private SoundPool mSoundPool = null;
    private int mHitSoundId = -1;
    private int mVictorySoundId = -1;

    /**
     * onMovesTotalChanged() runs after every swap with the new count; onSuccessful() runs once per
     * solve, from inside draw().
     */
    public interface SdtPuzzleViewCallback {
        void onMovesTotalChanged(int movesTotal);

        void onSuccessful();
    }

    public SdtPuzzleView(Context context) {
        super(context);
        init();
    }

    protected void init() {
        // sound host
        AssetManager am = getContext().getAssets();
        // A single stream, so at most one sound plays at a time.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        // load sound
        try {
            // The pool keeps its own copy of each descriptor, so each is closed once loaded.
            AssetFileDescriptor hitFd = am.openFd("sounds/hit.wav");
            mHitSoundId = mSoundPool.load(hitFd, 1);
            hitFd.close();
            AssetFileDescriptor victoryFd = am.openFd("sounds/victory.mp3");
            mVictorySoundId = mSoundPool.load(victoryFd, 1);
            victoryFd.close();
        } catch (IOException e) {
            // On failure, the ids of sounds not yet loaded stay -1.
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Frees the sound pool when the screen is destroyed.
     */
    public void releaseSounds() {
        // A released SoundPool cannot be used again, so this belongs at the end of the view's
        // life, after which no hit or solve may reach the play methods.
        mSoundPool.release();
    }

    protected void playHitSound() {
        // The shared app setting is read on each call, so switching sounds off applies at once.
        if (SdtAppData.getInstance().getPlaySounds()) {
            mSoundPool.play(mHitSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    protected void playVictorySound() {
        if (SdtAppData.getInstance().getPlaySounds()) {
            mSoundPool.play(mVictorySoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public void setCallback(SdtPuzzleViewCallback callback) {
        mCallback = callback;
    }

    public int getMovesTotal() {
        return mMovesTotal;
    }

    public void setOriginPuzzleBitmap(Bitmap bitmap) {
        mOriginPuzzleBitmap = bitmap;
    }

    public Bitmap getOriginPuzzleBitmap() {
        return mOriginPuzzleBitmap;
    }

    public void setScreenSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    public void setPuzzleViewSize(int width, int height) {
        mPuzzleViewWidth = width;
        mPuzzleViewHeight = height;
    }

    /**
     * New sizes take effect only after rebuildView() and restart() run again.
     */
    public void setSize(int rowNumber, int colNumber) {
        mRowNumber = rowNumber;
        mColNumber = colNumber;
    }

    public void setRowNumber(int rowNumber) {
        mRowNumber = rowNumber;
    }

    public int getRowNumber() {
        return mRowNumber;
    }

    public void setColNumber(int colNumber) {
        mColNumber = colNumber;
    }

    public int getColNumber() {
        return mColNumber;
    }

    /**
     * Toggles rather than sets: each call flips the hint numbers on or off and redraws.
     */
    public void showHint() {
        mShowHint = !mShowHint;
        this.invalidate();
    }

    /**
     * Returns false and changes nothing when rebuildView() has built no slots yet. Otherwise it
     * clears the solved flag and move count and gives each slot a distinct picture id from a
     * random permutation; e.g. for 4 slots the list [2,0,3,1] puts picture 2 in slot 0. The
     * permutation can come out as the identity, and then the next draw reports a solve at once.
     */
    public boolean restart(boolean redraw) {
        boolean result = false;
        if (mPuzzleCellList.size() >= 1) {
            mSuccessful = false;
            mMovesTotal = 0;

            // shuffle puzzle cell index arrays
            ArrayList<Integer> puzzlePictureIdList = new ArrayList<>();
            for (int i = 0; i < mPuzzleCellList.size(); i++) {
                puzzlePictureIdList.add(i);
            }
            Collections.shuffle(puzzlePictureIdList);

            // update puzzle cell status
            for (int i = 0; i < mPuzzleCellList.size(); i++) {
                SdtPuzzleCell puzzleCell = mPuzzleCellList.get(i);
                int puzzlePictureId = puzzlePictureIdList.get(i);
                puzzleCell.setCurrentPictureId(puzzlePictureId);
            }

            // update puzzle view
            if (redraw) {
                this.invalidate();
            }

            result = true;
        }

        return result;
    }

    /**
     * Returns false without touching the lists when no bitmap is set or there are fewer than 1
     * row. Otherwise it rebuilds every slot and picture and returns true unless slicing throws.
     * All pictures end up in their home slots, so restart() is needed to shuffle.
     */
    public boolean rebuildView() {
        boolean result = false;
        if (mOriginPuzzleBitmap == null) {
            return result;
        }
        if (mRowNumber < 1) {
            return result;
        }

        // The hint text is a quarter of one cell's width. For an 800 view and 4 columns: 800 / 4 /
        // 4 = 50.
        mHintTextSize = mPuzzleViewWidth / mColNumber / 4;

        try {
            // Centres the grid horizontally when a screen width is known: the width left over
            // after the view and the gaps between columns is split in half. For a 1080 screen, an
            // 800 view and 4 columns, left = (280 - 3 gaps) / 2.
            if (mScreenWidth != 0) {
                mViewRect.left = (mScreenWidth - mPuzzleViewWidth - (mColNumber - 1) * Common.PUZZLE_CELL_SPACE) / 2;
            } else {
                mViewRect.left = 0;
            }

            mViewRect.top = 0;
            mViewRect.right = mViewRect.left + mPuzzleViewWidth;
            mViewRect.bottom = mViewRect.top + mPuzzleViewHeight;

            mPuzzleCellList.clear();
            mPuzzleCellPictureList.clear();

            int orgPuzzleWidth = mOriginPuzzleBitmap.getWidth();
            int orgPuzzleHeight = mOriginPuzzleBitmap.getHeight();
            int k;
            int xCell;
            int yCell = (int) mViewRect.top;
            // Tile size comes from the bitmap's pixels, not the view size, and integer division
            // drops the remainder: an 803-pixel-wide bitmap in 4 columns gives 200-pixel tiles and
            // ignores 3 pixels, which also keeps each slice inside the bitmap.
            int puzzleCellWidth = orgPuzzleWidth / mColNumber;

            int puzzleCellHeight = orgPuzzleHeight / mRowNumber;

            int pictureId = -1;
            int xImg, yImg;
            for (int i = 0; i < mRowNumber; i++) {
                xCell = (int) mViewRect.left;
                for (k = 0; k < mColNumber; k++) {
                    xImg = k * puzzleCellWidth;
                    yImg = i * puzzleCellHeight;
                    // Ids run row by row from 0, so row i, column k gets i * mColNumber + k; with
                    // 3 columns, row 1 column 2 is 5.
                    pictureId++;

                    // add new puzzle cell
                    SdtPuzzleCell puzzleCell = new SdtPuzzleCell(pictureId, pictureId,
                            new RectF(xCell, yCell, xCell + puzzleCellWidth, yCell + puzzleCellHeight)
                    );
                    mPuzzleCellList.add(puzzleCell);

                    // add new bitmap
                    Bitmap bmp = Bitmap.createBitmap(mOriginPuzzleBitmap, xImg, yImg, puzzleCellWidth, puzzleCellHeight);
                    mPuzzleCellPictureList.add(bmp);

                    // move to next x
                    xCell += puzzleCellWidth + Common.PUZZLE_CELL_SPACE;
                }

                // move to next y
                yCell += puzzleCellHeight + Common.PUZZLE_CELL_SPACE;
            }

            result = true;
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }

        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // init paint
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        // -2 marks that no tile is being dragged; the drawing of the dragged tile below runs only
        // for ids of 0 or more.
        int movingPuzzleCellPictureId = -2;
        if (mMovingPuzzleCell != null) {
            movingPuzzleCellPictureId = mMovingPuzzleCell.getCurrentPictureId();
        }

        // Starts true and is cleared by any slot whose picture is not its home picture, or that is
        // hidden mid-drag.
        boolean success = true;

        Bitmap puzzleBmp;
        int puzzleCellPictureId;
        for (int i = 0; i < mPuzzleCellList.size(); i++) {
            SdtPuzzleCell puzzleCell = mPuzzleCellList.get(i);

            // check if it's success
            if (puzzleCell.getCurrentPictureId() != puzzleCell.getRightPictureId()) {
                success = false;
            }

            if (puzzleCell.getVisibility()) {
                // get current puzzle cell picture id
                puzzleCellPictureId = puzzleCell.getCurrentPictureId();

                // get bitmap
                puzzleBmp = mPuzzleCellPictureList.get(puzzleCellPictureId);
                RectF puzzleCellPos = puzzleCell.getPosition();
                canvas.drawBitmap(puzzleBmp, puzzleCellPos.left, puzzleCellPos.top, paint);

                if (mShowHint) {
                    canvas.save();
                    paint.setColor(Color.parseColor(Common.HINT_TEXT_COLOR));
                    paint.setTextSize(mHintTextSize);
                    // The hint number is the picture's home slot, counted from 1.
                    String hintText = String.format("%d", puzzleCellPictureId + 1);
                    canvas.drawText(hintText, puzzleCellPos.left + 8, puzzleCellPos.top + mHintTextSize, paint);
                    canvas.restore();
                }
            } else {
                success = false; // some puzzle cells are in moving state
            }
        }

        // check moving puzzle cell
        if (movingPuzzleCellPictureId >= 0) {
            // get bitmap
            puzzleBmp = mPuzzleCellPictureList.get(movingPuzzleCellPictureId);
            // Drawn after the grid so the dragged tile appears above the other slots.
            RectF puzzleCellPos = mMovingPuzzleCell.getPosition();
            canvas.drawBitmap(puzzleBmp, puzzleCellPos.left, puzzleCellPos.top, paint);

            if (mShowHint) {
                canvas.save();
                paint.setColor(Color.parseColor(Common.HINT_TEXT_COLOR));
                paint.setTextSize(mHintTextSize);
                String hintText = String.format("%d", movingPuzzleCellPictureId + 1);
                canvas.drawText(hintText, puzzleCellPos.left + 5, puzzleCellPos.top + mHintTextSize + 2, paint);
                canvas.restore();
            }
        }

        // Fires the callback and victory sound only on the first draw that finds the grid solved;
        // restart() clears mSuccessful so it can fire again.
        if (success && !mSuccessful) {
            mSuccessful = true;

            // callback
            if (mCallback != null) {
                mCallback.onSuccessful();
            }

            // play sounds
            playVictorySound();
        }
    }

    /**
     * Returns the first slot whose rectangle contains the point, or null for gaps and points
     * outside the grid. Visibility isn't checked, so the hidden pressed slot can be returned.
     */
    protected SdtPuzzleCell getPuzzleCellByPoint(PointF point) {
        for (int i = 0; i < mPuzzleCellList.size(); i++) {
            SdtPuzzleCell puzzleCell = mPuzzleCellList.get(i);
            if (puzzleCell.isPointIn(point)) {
                return puzzleCell;
            }
        }

        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // don't execute any action if the game already succeed
        if (!mSuccessful) {
            // ACTION_MASK strips the pointer index so that multi-touch up events match
            // ACTION_POINTER_UP.
            int eventAction = event.getAction() & MotionEvent.ACTION_MASK;
            // Coordinates come from the first pointer.
            int x = (int) event.getX();
            int y = (int) event.getY();

            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing a gap selects nothing, and the later move and up events then only
                    // redraw.
                    mSelectedPuzzleCell = getPuzzleCellByPoint(new PointF(x, y));
                    if (mSelectedPuzzleCell != null) {
                        // hide current puzzle cell
                        mSelectedPuzzleCell.setVisibility(false);

                        // create moving puzzle cell
                        mMovingPuzzleCell = new SdtPuzzleCell(mSelectedPuzzleCell);

                        // set last move point
                        mLastMovePoint.set(x, y);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mMovingPuzzleCell != null) {
                        RectF puzzleCellPos = mMovingPuzzleCell.getPosition();
                        // Only left and top move; draw() reads just those, so right and bottom go
                        // stale during a drag.
                        puzzleCellPos.left += x - mLastMovePoint.x;
                        puzzleCellPos.top += y - mLastMovePoint.y;
                        mLastMovePoint.set(x, y);

                        // update view
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // A second finger lifting also ends the drag.
                case MotionEvent.ACTION_POINTER_UP:
                    onPuzzleCellMoveUp(x, y);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A parent took the gesture: the cell goes back in place and no move counts.
                    if (mSelectedPuzzleCell != null) {
                        mSelectedPuzzleCell.setVisibility(true);
                        mSelectedPuzzleCell = null;
                    }
                    mMovingPuzzleCell = null;
                    invalidate();
                    break;
                default:
                    break;
            }
        }

        // Always consumes the event so the view keeps getting the rest of the gesture, even after
        // a solve when touches are ignored.
        return true;
    }

    /**
     * Ends a drag at the release point. Dropping on another slot swaps the two current ids (a
     * selected slot showing 3 and a target showing 7 become 7 and 3), counts a move whether or not
     * it helps, notifies the callback and plays the hit sound. Dropping on the same slot or on a
     * gap just shows the tile again.
     */
    protected void onPuzzleCellMoveUp(int x, int y) {
        if (mSelectedPuzzleCell != null) {
            SdtPuzzleCell droppedPuzzleCell = getPuzzleCellByPoint(new PointF(x, y));
            // The identity check is needed because getPuzzleCellByPoint() can return the hidden
            // pressed slot itself.
            if (droppedPuzzleCell != null && droppedPuzzleCell != mSelectedPuzzleCell) {
                // exchange puzzle cell id
                int selectedPictureId = mSelectedPuzzleCell.getCurrentPictureId();
                int droppedPictureId = droppedPuzzleCell.getCurrentPictureId();

                mSelectedPuzzleCell.setCurrentPictureId(droppedPictureId);
                droppedPuzzleCell.setCurrentPictureId(selectedPictureId);

                // reshow selected puzzle cell
                mSelectedPuzzleCell.setVisibility(true);

                // accumulate total moves
                mMovesTotal++;

                // callback
                if (mCallback != null) {
                    mCallback.onMovesTotalChanged(mMovesTotal);
                }

                // play sound
                playHitSound();
            } else { // reshow selected puzzle cell in place
                mSelectedPuzzleCell.setVisibility(true);
            }

            // clear selected puzzle cell
            mSelectedPuzzleCell = null;
        }

        // clear moving puzzle cell
        mMovingPuzzleCell = null;

        // refresh UI
        invalidate();
    }
}

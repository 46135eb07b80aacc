/*
 * Builds the main puzzle screen on top of the inflated layout and keeps its puzzle board, move
 * counter and clock in step. init looks up the controls, places an SdtPuzzleView inside the puzzle
 * layout and wires the buttons. It then calls rebuildPuzzleView, creates the count-up timer, and
 * calls restart, which needs that timer. rebuildPuzzleView sizes a square board from the screen
 * metrics and the row and column counts in the SdtAppData singleton. It loads the stored custom
 * picture, or else a default drawable chosen by the stored index. The previous and next buttons
 * clear the stored path, step that index, then call refresh.
 */
package com.fensara.sdtpuzzle.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensara.sdtpuzzle.R;
import com.fensara.sdtpuzzle.common.Common;
import com.fensara.sdtpuzzle.models.SdtAppData;
import com.fensara.sdtpuzzle.utils.SdtCountUpTimer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SdtPuzzleMainView extends SdtView {
    private static final String TAG = SdtPuzzleMainView.class.toString();

    /**
     * Only the settings, capture and gallery methods are called from this class, each from its
     * button's click handler and only when a callback is set.
     */
    public interface SdtPuzzleMainViewCallback extends SdtViewCallback {
        void onSettingsClicked();
        void onCaptureClicked();
        void onGalleryClicked();
        void onSuccessful();
    }

    /**
     * Created in init and added as a child of mPuzzleLayout; every restart, hint and bitmap update
     * goes through it.
     */
    private SdtPuzzleView mPuzzleView               = null;

    private ImageView mOriginPictureImageView       = null;
    private TextView mMovesCountTextView            = null;
    private TextView mTimeUpTextView                = null;

    private LinearLayout mFunctionLayout            = null;
    private RelativeLayout mInfoLayout              = null;
    private LinearLayout mPuzzleLayout              = null;
    private LinearLayout mOrgPictureLayout          = null;

    /**
     * Created in init after rebuildPuzzleView; restart, pause, resume, destroy and the puzzle's
     * success handler all dereference it.
     */
    private SdtCountUpTimer mCountUpTimer           = null;

    /**
     * Indexed by SdtAppData's default picture id: the previous and next buttons wrap that id
     * within 0..17 across these 18 entries, and rebuildPuzzleView returns early for any id outside
     * that range.
     */
    private int[] DEFAULT_PICTURE_ID_LIST = {
            R.drawable.default_1, R.drawable.default_2, R.drawable.default_3, R.drawable.default_4,
            R.drawable.default_5, R.drawable.default_6, R.drawable.default_7, R.drawable.default_8,
            R.drawable.default_9, R.drawable.default_10, R.drawable.default_11, R.drawable.default_12,
            R.drawable.default_13, R.drawable.default_14, R.drawable.default_15, R.drawable.default_16,
            R.drawable.default_17, R.drawable.default_18,
    };

    public SdtPuzzleMainView(Context context, int layoutViewId) {
        super(context, layoutViewId);

        // init relies on mView already being set by the superclass constructor, since every lookup
        // goes through mView.findViewById.
        init();
    }

    @Override
    public void init() {
        mMovesCountTextView = mView.findViewById(R.id.moves_count_text_view);
        mTimeUpTextView = mView.findViewById(R.id.time_up_text_view);

        mFunctionLayout = mView.findViewById(R.id.function_layout);
        // Raises the function bar above its siblings so the puzzle layout cannot draw over its
        // buttons.
        mFunctionLayout.bringToFront();

        mPuzzleLayout = mView.findViewById(R.id.puzzle_view_layout);
        mPuzzleView = new SdtPuzzleView(mPuzzleLayout.getContext());
        mPuzzleLayout.addView(mPuzzleView);
        // The board reports each move total for the label, and a solved board pauses the clock so
        // the elapsed time stays frozen.
        mPuzzleView.setCallback(new SdtPuzzleView.SdtPuzzleViewCallback() {
            @Override
            public void onMovesTotalChanged(int totalMoves) {
                String movesString = String.format("Moves: %d", totalMoves);
                mMovesCountTextView.setText(movesString);
            }

            @Override
            public void onSuccessful() {
                mCountUpTimer.pause();
            }
        });

        ImageView restartImageView = mView.findViewById(R.id.restart_image_view);
        restartImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws the board and resets both the move label and the clock.
                restart(true, true);
            }
        });

        ImageView showHintImageView = mView.findViewById(R.id.hint_image_view);
        showHintImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPuzzleView.showHint();
            }
        });

        mInfoLayout = mView.findViewById(R.id.info_layout);

        mOriginPictureImageView = mView.findViewById(R.id.origin_picture_image_view);
        mOrgPictureLayout = mView.findViewById(R.id.origin_picture_layout);

        ImageView showOrgPictureImageView = mView.findViewById(R.id.show_org_picture_image_view);
        showOrgPictureImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the original-picture thumbnail between VISIBLE and GONE; any other
                // state, such as INVISIBLE, becomes VISIBLE.
                int visibility = mOrgPictureLayout.getVisibility();
                if (visibility == View.VISIBLE) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                mOrgPictureLayout.setVisibility(visibility);
            }
        });

        ImageView previousPictureImageView = mView.findViewById(R.id.previous_image_view);
        previousPictureImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored custom path before the default index is stepped, so that
                // refresh works from the default list.
                SdtAppData.getInstance().setPuzzlePicturePath("");

                int defaultPuzzleId = SdtAppData.getInstance().getDefaultPuzzlePictureId();
                --defaultPuzzleId;
                // Wraps backwards: from index 0 the decrement gives -1, which becomes 17, the last
                // entry.
                if (defaultPuzzleId < 0) {
                    defaultPuzzleId = (DEFAULT_PICTURE_ID_LIST.length - 1);
                }
                SdtAppData.getInstance().setDefaultPuzzlePictureId(defaultPuzzleId);

                // Rebuilds the board with the new picture and restarts it with moves and time
                // reset.
                refresh(true, true);
            }
        });

        ImageView nextPictureImageView = mView.findViewById(R.id.next_image_view);
        nextPictureImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SdtAppData.getInstance().setPuzzlePicturePath("");

                int defaultPuzzleId = SdtAppData.getInstance().getDefaultPuzzlePictureId();
                ++defaultPuzzleId;
                // Wraps forwards: from index 17 the increment gives 18, which is not below the
                // length and becomes 0.
                if (defaultPuzzleId >= DEFAULT_PICTURE_ID_LIST.length) {
                    defaultPuzzleId = 0;
                }

                SdtAppData.getInstance().setDefaultPuzzlePictureId(defaultPuzzleId);

                refresh(true, true);
            }
        });

        ImageView settingsImageView = mView.findViewById(R.id.settings_image_view);
        settingsImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a registered callback the click does nothing.
                if (mCallback != null) {
                    ((SdtPuzzleMainViewCallback) mCallback).onSettingsClicked();
                }
            }
        });

        ImageView captureImageView = mView.findViewById(R.id.capture_image_view);
        captureImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    ((SdtPuzzleMainViewCallback) mCallback).onCaptureClicked();
                }
            }
        });

        ImageView galleryImageView = mView.findViewById(R.id.gallery_image_view);
        galleryImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    ((SdtPuzzleMainViewCallback) mCallback).onGalleryClicked();
                }
            }
        });

        // The board must be sized and given a bitmap before the first restart below shuffles it.
        rebuildPuzzleView();

        mCountUpTimer = new SdtCountUpTimer();
        mCountUpTimer.setCallback(new SdtCountUpTimer.CountUpTimerCallback() {
            @Override
            public void onInterval() {
                mTimeUpTextView.setText(mCountUpTimer.toString());
            }
        });

        // Resets moves and time without forcing a redraw; it must follow the timer's creation
        // because restart calls mCountUpTimer.reset.
        restart(false, true);
    }

    /**
     * Recomputes the board size for the current screen and grid, loads and crops the picture to
     * that size, then resizes the info area and the thumbnail. Any failure is logged and the
     * layout is left partly updated.
     */
    public void rebuildPuzzleView() {
        try {
            RelativeLayout.LayoutParams functionLayoutParams = (RelativeLayout.LayoutParams) mFunctionLayout.getLayoutParams();

            WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            SdtAppData appData = SdtAppData.getInstance();
            int rowNumber = appData.getPuzzleRowNumber();
            int colNumber = appData.getPuzzleColNumber();

            int puzzleViewSize;

            // set height and width of puzzleview are the same
            puzzleViewSize = Math.min(screenWidth - (colNumber - 1) * Common.PUZZLE_CELL_SPACE, screenHeight - (functionLayoutParams.height + Common.MIN_PROPERTY_VIEW_HEIGHT) - (rowNumber - 1) * Common.PUZZLE_CELL_SPACE);

            RelativeLayout.LayoutParams puzzleLayoutParams = (RelativeLayout.LayoutParams) mPuzzleLayout.getLayoutParams();
            // Only the height is set here; the width of the puzzle layout stays as declared in the
            // layout.
            puzzleLayoutParams.height = puzzleViewSize;

            mPuzzleView.setSize(rowNumber, colNumber);
            mPuzzleView.setScreenSize(screenWidth, screenHeight);
            mPuzzleView.setPuzzleViewSize(puzzleViewSize, puzzleViewSize);

            Bitmap puzzlePicBitmap;

            String puzzlePictureFilePath = SdtAppData.getInstance().getPuzzlePicturePath();
            File puzzlePictureFile = new File(puzzlePictureFilePath);
            // A stored path that names an existing file wins; otherwise the picture comes from the
            // default drawable list.
            if (puzzlePictureFile.exists()) {
                puzzlePicBitmap = getBitmap(puzzlePictureFilePath,
                        puzzleViewSize, puzzleViewSize);
            } else {
                int defaultPuzzleId = SdtAppData.getInstance().getDefaultPuzzlePictureId();
                if (defaultPuzzleId < 0 || defaultPuzzleId >= DEFAULT_PICTURE_ID_LIST.length) {
                    // An out-of-range index leaves the board with its previous bitmap and skips
                    // the info and thumbnail sizing below.
                    return;
                }

                int picId = DEFAULT_PICTURE_ID_LIST[defaultPuzzleId];
                puzzlePicBitmap = getBitmap(picId,
                        puzzleViewSize, puzzleViewSize);
            }

            mPuzzleView.setOriginPuzzleBitmap(puzzlePicBitmap);
            mPuzzleView.rebuildView();

            RelativeLayout.LayoutParams infoLayoutParams = (RelativeLayout.LayoutParams) mInfoLayout.getLayoutParams();
            // The info area takes whatever height remains under the function bar and the square
            // board.
            infoLayoutParams.height = screenHeight - functionLayoutParams.height - puzzleViewSize;

            mOriginPictureImageView.setImageBitmap(mPuzzleView.getOriginPuzzleBitmap());

            RelativeLayout.LayoutParams orgPictureLayoutParams = (RelativeLayout.LayoutParams) mOrgPictureLayout.getLayoutParams();
            // The thumbnail is kept square and 15 px shorter than the info area.
            orgPictureLayoutParams.height = infoLayoutParams.height - 15;
            orgPictureLayoutParams.width = orgPictureLayoutParams.height;
        } catch (Exception ex) {
            // Swallows every exception, including decode IOExceptions and the ArithmeticException
            // that getBitmap throws for a zero board size.
            Log.i(TAG, ex.toString());
        }
    }

    /**
     * redraw is passed to the board; doResetTime also clears the move label to 0 and resets the
     * clock.
     */
    public void restart(boolean redraw, boolean doResetTime) {
        mPuzzleView.restart(redraw);
        if (doResetTime) {
            mMovesCountTextView.setText("Moves: 0");
            mCountUpTimer.reset();
        }
    }

    /**
     * Rebuilding reloads the picture and sizes, and restart then always redraws; reset decides
     * whether moves and time start over.
     */
    public void refresh(boolean rebuild, boolean reset) {
        if (rebuild) {
            rebuildPuzzleView();
        }
        restart(true, reset);
    }

    public void pause() {
        mCountUpTimer.pause();
    }

    public void resume() {
        // Returns early when no view has been inflated; otherwise the clock resumes only while the
        // puzzle is unsolved, so a finished time does not keep counting.
        if (mView == null) {
            return;
        }

        if (!mPuzzleView.isSuccessful()) {
            mCountUpTimer.resume();
        }
    }

    /**
     * Ends the clock's thread and frees the sounds when the screen is destroyed.
     */
    public void destroy() {
        mCountUpTimer.stop();
        mPuzzleView.releaseSounds();
    }

    /**
     * Scales the source up or down so it covers the target, centers it and crops the overflow
     * equally on both sides. For a 400x300 source into 200x200, the scales are 0.5 and 0.667, so
     * 0.667 is used; the result is 266.7x200 drawn at left -33.3, so about 33 px are cut from each
     * side.
     */
    protected Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * Reads only the image bounds first, then decodes with inSampleSize set to the ratio of the
     * shorter sides, then center-crops to the exact size. For a 3000x2000 photo and a 1000x1000
     * board, 2000/1000 gives a sample size of 2, so the photo decodes to about 1500x1000 before
     * cropping.
     */
    protected Bitmap getBitmap(String bitmapFile, int desWidth, int desHeight) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The file is opened twice because the bounds pass consumes the first stream.
        InputStream is = new FileInputStream(bitmapFile);
        BitmapFactory.decodeStream(is, null, options);
        is.close();

        int photoWidth = options.outWidth;
        int photoHeight = options.outHeight;

        int photoMinSize = Math.min(photoWidth, photoHeight);
        int viewMinSize = Math.min(desWidth, desHeight);
        // Integer division: a photo smaller than the board gives 0, which is raised to 1 below,
        // and a zero board size throws ArithmeticException.
        int scaleFactor = photoMinSize / viewMinSize;
        if (scaleFactor < 1) {
            scaleFactor = 1;
        }

        // Decode the image file into a Bitmap sized to fill the view
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inSampleSize = scaleFactor;

        is = new FileInputStream(bitmapFile);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, bmOptions);
        is.close();
        bitmap = scaleCenterCrop(bitmap, desWidth, desHeight);

        return bitmap;
    }

    /**
     * Same two-pass decode and crop as the file version, reading a raw resource instead. The
     * resource is reopened for the second pass because the first stream was used up reading the
     * bounds.
     */
    protected Bitmap getBitmap(int pictureId, int desWidth, int desHeight) throws IOException {
        Resources resources = mView.getResources();
        InputStream is = resources.openRawResource(pictureId);

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        is.close();

        int photoWidth = options.outWidth;
        int photoHeight = options.outHeight;

        int photoMinSize = Math.min(photoWidth, photoHeight);
        int viewMinSize = Math.min(desWidth, desHeight);
        int scaleFactor = photoMinSize / viewMinSize;
        if (scaleFactor < 1) {
            scaleFactor = 1;
        }

        // Decode the image file into a Bitmap sized to fill the view
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inSampleSize = scaleFactor;
        is = resources.openRawResource(pictureId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, bmOptions);
        is.close();
        bitmap = scaleCenterCrop(bitmap, desWidth, desHeight);

        return bitmap;
    }
}

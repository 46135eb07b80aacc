/*
 * Shows a settings screen for grid size and sound: a seek bar picks a square grid from 2x2 to
 * 10x10 and a check box toggles sounds. Both are held only in local fields until the caller reads
 * them through the getters. Initial values come from the shared app data, and the OK and back
 * buttons report through the callback, which must be a SdtSettingsViewCallback.
 */
package com.fensara.sdtpuzzle.views;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fensara.sdtpuzzle.R;
import com.fensara.sdtpuzzle.models.SdtAppData;

public class SdtSettingsView extends SdtView {
    /**
     * Seek bar progress 0 maps to a 2-row grid.
     */
    private static final int SEEK_START_VALUE = 2;

    private TextView mPuzzleSizeTextView = null;
    private SeekBar mPuzzleSizeSeekBar = null;
    private int mRowNumber = 1;
    private int mColNumber = 1;
    private boolean mPlaySounds = false;

    private SdtAppData mAppData = SdtAppData.getInstance();

    public interface SdtSettingsViewCallback extends SdtViewCallback {
        void onOk();

        void onCancel();
    }

    /**
     * The base constructor only inflates the layout, so init() is called here once mView exists.
     */
    public SdtSettingsView(Context context, int layoutViewId) {
        super(context, layoutViewId);

        // call init
        init();
    }

    public int getRowNumber() {
        return mRowNumber;
    }

    public int getColNumber() {
        return mColNumber;
    }

    public boolean getPlaySounds() {
        return mPlaySounds;
    }

    protected void updatePuzzleSizeInfo(int rowNumber, int colNumber) {
        int puzzleSize = rowNumber * colNumber;

        // For example, 3 and 3 give "3x3 (9) pieces".
        String puzzleSizeText = String.format("%dx%d (%d) pieces", rowNumber, colNumber, puzzleSize);
        mPuzzleSizeTextView.setText(puzzleSizeText);
    }

    @Override
    public void init() {
        mPuzzleSizeTextView = mView.findViewById(R.id.puzzle_size_text_view);
        mPuzzleSizeSeekBar = mView.findViewById(R.id.puzzle_size_seekbar);

        // default
        mPuzzleSizeSeekBar.setMax(8);
        mRowNumber = mAppData.getPuzzleRowNumber();
        // Columns come from app data and may differ from rows here; any seek bar change then makes
        // them equal.
        mColNumber = mAppData.getPuzzleColNumber();
        mPlaySounds = mAppData.getPlaySounds();
        // Progress is rows minus 2, so 4 rows gives progress 2; with a max of 8 the bar covers 2
        // to 10.
        mPuzzleSizeSeekBar.setProgress(mRowNumber - SEEK_START_VALUE);
        // The listener is attached after setProgress(), so the label is set directly here.
        updatePuzzleSizeInfo(mRowNumber, mColNumber);

        mPuzzleSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int sizeVal = progress + SEEK_START_VALUE;
                mRowNumber = sizeVal;
                mColNumber = sizeVal;
                updatePuzzleSizeInfo(mRowNumber, mColNumber);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // ok
        ImageView okImageView = mView.findViewById(R.id.ok_image_view);
        okImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is cast here, so the one passed to setCallback() must be a
                // SdtSettingsViewCallback.
                if (mCallback != null) {
                    ((SdtSettingsViewCallback) mCallback).onOk();
                }
            }
        });

        // cancel
        ImageView backImageView = mView.findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    ((SdtSettingsViewCallback) mCallback).onCancel();
                }
            }
        });

        // play sounds
        final CheckBox playSounds = mView.findViewById(R.id.play_sound_check_box);
        playSounds.setChecked(mPlaySounds);
        playSounds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click has already toggled the box, so isChecked() gives the new state.
                mPlaySounds = playSounds.isChecked();
            }
        });
    }
}

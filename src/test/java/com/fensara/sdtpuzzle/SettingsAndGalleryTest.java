package com.fensara.sdtpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.fensara.sdtpuzzle.models.SdtAppData;

import org.junit.Test;

import java.io.File;
import java.util.List;

/**
 * Covers the settings screen and the gallery button. A size change answered with OK rebuilds the
 * board. A sound-only change answered with OK keeps the board and silences later moves. Back
 * discards changes. A gallery pick becomes the puzzle picture unless it is cancelled or its URI
 * yields no file path.
 */
public class SettingsAndGalleryTest extends AppTestBase {

    @Test
    public void sizeBarAndOkRebuildMainScreenAtNewSize() throws Exception {
        tap("settings_image_view");
        assertEquals("4x4 (16) pieces", text("puzzle_size_text_view"));
        View bar = mPhone.view("puzzle_size_seekbar");
        int[] location = new int[2];
        bar.getLocationInWindow(location);
        float y = location[1] + bar.getHeight() / 2f;
        // Drags from the bar's middle to its last pixel; the label then shows the largest size,
        // 10x10.
        mPhone.drag(location[0] + bar.getWidth() / 2, y, location[0] + bar.getWidth() - 1, y);
        assertEquals("10x10 (100) pieces", text("puzzle_size_text_view"));

        tap("ok_image_view");
        assertEquals("SdtPuzzleMainActivity", mPhone.top().getClass().getSimpleName());
        // The main screen was rebuilt at the new size: 10 x 10 = 100 cells.
        assertEquals(100, arrangement().size());
        assertEquals(10, SdtAppData.getInstance().getPuzzleColNumber());
    }

    @Test
    public void soundsBoxAloneAnswersOkWithoutRebuildAndSilencesMoves() throws Exception {
        dragTile(0, 1);
        List<Integer> before = arrangement();
        mPhone.screen();

        tap("settings_image_view");
        tap("play_sound_check_box");
        // Phone prints an unchecked box as "[ ] " before its label.
        assertTrue(mPhone.screen().contains("[ ] Sounds"));
        tap("ok_image_view");
        // With only the sound box changed, the board and the move count survive the OK.
        assertEquals(before, arrangement());
        assertEquals("Moves: 1", text("moves_count_text_view"));

        dragTile(2, 3);
        String screen = mPhone.screen();
        assertTrue(screen.contains("Moves: 2"));
        assertFalse(screen.contains("sound:"));
    }

    @Test
    public void backChangesNothing() throws Exception {
        List<Integer> before = arrangement();
        tap("settings_image_view");
        tap("play_sound_check_box");
        View bar = mPhone.view("puzzle_size_seekbar");
        int[] location = new int[2];
        bar.getLocationInWindow(location);
        // A press and lift at one point near the bar's left end may move the size; back must drop
        // that change together with the sound change.
        mPhone.drag(location[0] + 1, location[1] + 5, location[0] + 1, location[1] + 5);
        tap("back_image_view");

        assertEquals("SdtPuzzleMainActivity", mPhone.top().getClass().getSimpleName());
        assertEquals(before, arrangement());
        // The defaults stay: 4 rows and sounds on.
        assertEquals(4, SdtAppData.getInstance().getPuzzleRowNumber());
        assertTrue(SdtAppData.getInstance().getPlaySounds());
    }

    @Test
    public void galleryPickBecomesPuzzlePictureAndCancelLeavesIt() throws Exception {
        File picked = picture("picked.png", 300, 300, 0xFF0000FF, 0xFF0000FF);
        List<Integer> before = arrangement();
        tap("gallery_image_view");
        mPhone.act("gallery", "cancel");
        assertEquals("", SdtAppData.getInstance().getPuzzlePicturePath());
        assertEquals(before, arrangement());

        tap("gallery_image_view");
        mPhone.act("gallery", picked.getPath());
        // The stored path is the absolute path that Phone put in the media store's DATA column,
        // read back by querying the returned URI.
        assertEquals(picked.getAbsolutePath(), SdtAppData.getInstance().getPuzzlePicturePath());
        // The picture is all blue, so any pixel will do.
        assertEquals(0xFF0000FF, puzzleView().getOriginPuzzleBitmap().getPixel(10, 10));

        // a pick that no provider answers, or that has no file path, keeps the picture
        before = arrangement();
        ContentResolver resolver = mPhone.top().getContentResolver();
        // The first URI names an authority with no registered provider. The second is inserted
        // with no DATA value, so its query gives a null path.
        for (Uri noFile : new Uri[] { Uri.parse("content://elsewhere/images/1"), resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()) }) {
            tap("gallery_image_view");
            // Posts the result directly, without Phone.answer, so the main screen receives these
            // URIs as an OK from the gallery; settle then runs what it queued.
            shadowOf(mPhone.top()).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK, new Intent().setData(noFile));
            mPhone.settle();
            assertEquals(picked.getAbsolutePath(), SdtAppData.getInstance().getPuzzlePicturePath());
            assertEquals(before, arrangement());
        }
    }
}

package com.fensara.sdtpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.fensara.sdtpuzzle.models.SdtAppData;
import com.fensara.sdtpuzzle.utils.SdtCountUpTimer;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Checks the main puzzle screen through the Phone driver. It covers the first shuffle and the
 * clock, tile swaps by drag with their move count and sounds, solving, restart, hint and
 * original-picture toggles, paging through built-in pictures, pausing the clock and ending its
 * thread, and settings kept across a stop and a new start. Most checks read text views or the
 * printed screen; pixel checks draw the whole window into a bitmap.
 */
public class MainScreenTest extends AppTestBase {

    /**
     * The hint test counts pixels of exactly this ARGB value, so any other drawing in this exact
     * colour would change its counts.
     */
    private static final int HINT_COLOR = 0xFF822903;

    @Test
    public void startShowsShuffledBuiltInPictureAndCountingClock() throws Exception {
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".SdtPuzzle").isDirectory());
        assertEquals("Moves: 0", text("moves_count_text_view"));
        assertNotNull(puzzleView().getOriginPuzzleBitmap());
        // Sorting shows that the 16 cells hold each picture id from 0 to 15 exactly once, whatever
        // order the shuffle chose.
        List<Integer> sorted = new ArrayList<>(arrangement());
        Collections.sort(sorted);
        assertEquals(16, sorted.size());
        for (int i = 0; i < 16; i++) {
            assertEquals(i, (int) sorted.get(i));
        }

        int before = seconds(text("time_up_text_view"));
        waitSeconds(2.2);
        int after = seconds(text("time_up_text_view"));
        // The 2 to 3 second window allows the clock to tick just before or just after each read
        // around the 2.2 s sleep.
        assertTrue(after - before >= 2 && after - before <= 3);
    }

    // HH:MM:SS as seconds
    private static int seconds(String clock) {
        assertTrue(clock.matches("\\d\\d:\\d\\d:\\d\\d"));
        String[] parts = clock.split(":");
        // For example, "01:02:03" gives 3600 + 120 + 3 = 3723.
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    @Test
    public void dragSwapsTwoTilesAndCountsButNotOntoItselfOrOutside() throws Exception {
        List<Integer> before = arrangement();
        dragTile(0, 5);
        assertEquals(before.get(5), arrangement().get(0));
        assertEquals(before.get(0), arrangement().get(5));
        String screen = mPhone.screen();
        assertTrue(screen.contains("Moves: 1\n"));
        assertTrue(screen.contains("sound: sounds/hit.wav"));

        // Dropping a tile on its own cell, and dragging to y = 5 above the board, must count no
        // move, play no sound and leave cell 2 as it was.
        dragTile(3, 3);
        float[] from = centre(2);
        mPhone.drag(from[0], from[1], from[0], 5);
        assertEquals("Moves: 1", text("moves_count_text_view"));
        assertFalse(mPhone.screen().contains("sound:"));
        assertEquals(before.get(2), arrangement().get(2));

        // a parent takes the gesture from a pressed tile: the tile stays on the board
        float[] pressed = centre(0);
        // The window is drawn before the cancelled press so that the later comparison can show the
        // pressed tile was neither lifted nor moved.
        Bitmap shown = mPhone.draw();
        View decor = mPhone.top().getWindow().getDecorView();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL }) {
            // Sent straight to the decor view: a down then a cancel, as when a parent intercepts
            // the gesture.
            decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pressed[0], pressed[1], 0));
        }
        dragTile(1, 2);
        // Compares a 10x10 patch around the pressed cell's centre. dragTile(1, 2) touches other
        // cells and redraws the board in between.
        assertTrue(tile(shown, pressed).sameAs(tile(mPhone.draw(), pressed)));
    }

    private static Bitmap tile(Bitmap screen, float[] centre) {
        // The centre must be at least 5 pixels from the window's edges, or createBitmap throws.
        return Bitmap.createBitmap(screen, (int) centre[0] - 5, (int) centre[1] - 5, 10, 10);
    }

    @Test
    public void solvingStopsClockAndLaterTouchesDoNothing() throws Exception {
        // Brings picture id cell into cell number cell, in order. Earlier cells are already
        // correct, so each drag swaps only with a later cell, which makes at most 15 drags.
        for (int cell = 0; cell < 16; cell++) {
            int from = arrangement().indexOf(cell);
            if (from != cell) {
                dragTile(from, cell);
            }
        }
        assertTrue(mPhone.screen().contains("sound: sounds/victory.mp3"));

        waitSeconds(1.2);
        String stopped = text("time_up_text_view");
        // A pause and resume after solving must not start the stopped clock again.
        mPhone.act("pause");
        mPhone.act("resume");
        waitSeconds(1.5);
        assertEquals(stopped, text("time_up_text_view"));

        String moves = text("moves_count_text_view");
        // Once solved, a drag must neither count nor swap, so cell 0 still holds id 0.
        dragTile(0, 1);
        assertEquals(moves, text("moves_count_text_view"));
        assertEquals(0, (int) arrangement().get(0));
    }

    @Test
    public void restartReshufflesAndResetsMovesAndClock() throws Exception {
        dragTile(0, 1);
        List<Integer> before = arrangement();
        waitSeconds(3.2);
        tap("restart_image_view");
        assertNotEquals(before, arrangement());
        assertEquals("Moves: 0", text("moves_count_text_view"));
        waitSeconds(1.1);
        // About 1.1 s after the restart the clock reads 1 or 2 seconds, not about 4, which shows
        // it restarted from zero.
        assertTrue(text("time_up_text_view").matches("00:00:0[12]"));
    }

    @Test
    public void hintShowsAndHidesTileNumbers() throws Exception {
        assertEquals(0, count(mPhone.draw(), HINT_COLOR));
        tap("hint_image_view");
        assertTrue(count(mPhone.draw(), HINT_COLOR) > 0);
        tap("hint_image_view");
        assertEquals(0, count(mPhone.draw(), HINT_COLOR));
    }

    @Test
    public void originalPictureButtonShowsAndHidesWholePicture() throws Exception {
        View originLayout = mPhone.view("origin_picture_layout");
        assertEquals(View.GONE, originLayout.getVisibility());
        tap("show_org_picture_image_view");
        assertTrue(originLayout.isShown());
        // A height above zero shows the picture view was laid out, not just marked visible.
        assertTrue(mPhone.view("origin_picture_image_view").getHeight() > 0);
        tap("show_org_picture_image_view");
        assertEquals(View.GONE, originLayout.getVisibility());
    }

    @Test
    public void previousAndNextWrapThroughBuiltInPicturesAndDropPickedOne() throws Exception {
        SdtAppData appData = SdtAppData.getInstance();
        Bitmap first = puzzleView().getOriginPuzzleBitmap();
        // A picked picture is set straight on the app data, so the paging buttons must clear it.
        appData.setPuzzlePicturePath(picture("picked.png", 50, 50, 0xFF0000FF, 0xFF0000FF).getPath());

        tap("previous_image_view");
        assertEquals(17, appData.getDefaultPuzzlePictureId());
        assertEquals("", appData.getPuzzlePicturePath());
        Bitmap last = puzzleView().getOriginPuzzleBitmap();
        assertFalse(last.sameAs(first));
        assertEquals("Moves: 0", text("moves_count_text_view"));

        tap("next_image_view");
        assertEquals(0, appData.getDefaultPuzzlePictureId());
        assertTrue(puzzleView().getOriginPuzzleBitmap().sameAs(first));
    }

    @Test
    public void pauseHoldsClockAndResumeLetsItGoOn() throws Exception {
        mPhone.act("pause");
        waitSeconds(1.2);
        String paused = text("time_up_text_view");
        waitSeconds(1.5);
        assertEquals(paused, text("time_up_text_view"));
        mPhone.act("resume");
        waitSeconds(1.5);
        assertNotEquals(paused, text("time_up_text_view"));

        // closing the screen ends the clock's thread
        mPhone.close();
        // Waits up to 25 tries of 100 ms, 2.5 s in all, for the timer thread to end after the
        // screen closes.
        for (int tries = 0; tries < 25 && clockThreads() > 0; tries++) {
            Thread.sleep(100);
        }
        assertEquals(0, clockThreads());
    }

    private static int clockThreads() {
        int found = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // A thread counts when any frame of its stack belongs to the nested class
                // SdtCountUpTimer$TimerTask, so renaming that class would make this always zero.
                if (frame.getClassName().equals(SdtCountUpTimer.class.getName() + "$TimerTask")) {
                    found++;
                    break;
                }
            }
        }
        return found;
    }

    @Test
    public void stopSavesSettingsAndNewStartRestoresThem() throws Exception {
        SdtAppData appData = SdtAppData.getInstance();
        tap("next_image_view");
        appData.setPuzzleRowNumber(3);
        appData.setPuzzleColNumber(3);
        appData.setPlaySounds(false);
        // Closing runs the screen through stop, where the settings above are saved.
        mPhone.close();

        // These values are set after the save. After the new start, 9 cells, sounds off, id 1 from
        // the earlier next tap, and an empty path show that the saved settings were read back over
        // them.
        appData.setPuzzleRowNumber(6);
        appData.setPuzzleColNumber(6);
        appData.setPlaySounds(true);
        appData.setDefaultPuzzlePictureId(5);
        appData.setPuzzlePicturePath("/nowhere.jpg");
        mPhone.start();
        assertEquals("", appData.getPuzzlePicturePath());
        assertEquals(9, arrangement().size());
        assertFalse(appData.getPlaySounds());
        assertEquals(1, appData.getDefaultPuzzlePictureId());
    }

    private static int count(Bitmap bitmap, int color) {
        int found = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Compares full ARGB values, alpha included, so anti-aliased edges in a slightly
                // different shade are not counted.
                if (bitmap.getPixel(x, y) == color) {
                    found++;
                }
            }
        }
        return found;
    }
}

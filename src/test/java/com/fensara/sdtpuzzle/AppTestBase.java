/*
 * Gives each Robolectric test a freshly started app and the helpers to drive it. Cell indices
 * become window coordinates for drags. The board is read through the puzzle view's private cell
 * list, and two-colour test pictures are written into a temporary folder that JUnit deletes after
 * each test.
 */
package com.fensara.sdtpuzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensara.sdtpuzzle.models.SdtPuzzleCell;
import com.fensara.sdtpuzzle.stubs.Phone;
import com.fensara.sdtpuzzle.views.SdtPuzzleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app on the phone stand-in before each test and closes it after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * JUnit 4 creates a new instance for each test method, so each test gets its own Phone and no
     * screens carry over from another test.
     */
    protected final Phone mPhone = new Phone();

    @Before
    public void startApp() {
        mPhone.start();
    }

    @After
    public void closeApp() {
        mPhone.close();
    }

    protected SdtPuzzleView puzzleView() {
        // The puzzle view must be the first child of the layout with id puzzle_view_layout; a view
        // of any other type there makes this cast throw ClassCastException.
        return (SdtPuzzleView) ((ViewGroup) mPhone.view("puzzle_view_layout")).getChildAt(0);
    }

    private List<SdtPuzzleCell> cells() {
        // Reads the private field mPuzzleCellList by name, so renaming that field breaks
        // arrangement, dragTile and centre in every test.
        return ReflectionHelpers.getField(puzzleView(), "mPuzzleCellList");
    }

    // the current picture of each cell, row by row
    protected List<Integer> arrangement() {
        List<Integer> pictures = new ArrayList<>();
        for (SdtPuzzleCell cell : cells()) {
            pictures.add(cell.getCurrentPictureId());
        }
        return pictures;
    }

    // drags the tile of one cell onto another, in the window's pixels as the user would
    protected void dragTile(int from, int to) {
        float[] a = centre(from);
        float[] b = centre(to);
        mPhone.drag(a[0], a[1], b[0], b[1]);
        // Runs the queued main-thread work after the drag, so the swap, the move count and any
        // sound are in place before the caller checks them.
        mPhone.settle();
    }

    protected float[] centre(int cell) {
        int[] location = new int[2];
        puzzleView().getLocationInWindow(location);
        RectF position = cells().get(cell).getPosition();
        // Cell positions are relative to the puzzle view, so the view's offset in the window is
        // added; for example, a view at (0, 200) with a cell centred at (60, 60) gives (60, 260).
        return new float[] { location[0] + position.centerX(), location[1] + position.centerY() };
    }

    protected void tap(String idName) throws Exception {
        mPhone.act("tap", idName);
    }

    protected void waitSeconds(double seconds) throws Exception {
        mPhone.act("wait", String.valueOf(seconds));
    }

    protected String text(String idName) {
        return ((TextView) mPhone.view(idName)).getText().toString();
    }

    // a picture of two colours, the left half and the right half, written as PNG
    protected File picture(String name, int width, int height, int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(left);
        // Integer division puts the split at width / 2; with width 5 the left colour covers x 0
        // and 1 and the right colour x 2 to 4.
        canvas.drawRect(0, 0, width / 2, height, paint);
        paint.setColor(right);
        canvas.drawRect(width / 2, 0, width, height, paint);
        File file = new File(mFolder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so tests that compare exact pixel values such as 0xFF0000FF read
            // back the same colours.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

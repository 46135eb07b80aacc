/*
 * Drives the camera button through the crop screen. The Phone answers the camera request by
 * copying a red and blue picture to the app's output file, and the test drags the crop frame in
 * picture pixels converted to screen pixels. It then checks the written crop and the rebuilt
 * puzzle. The second test checks that cancelling the camera, cancelling the crop, or handing over
 * a file that is no picture leaves the file and the board as they were.
 */
package com.fensara.sdtpuzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.fensara.sdtpuzzle.models.SdtAppData;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

public class CameraAndCropTest extends AppTestBase {

    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    private String capturedPath() {
        return SdtAppData.getInstance().getCapturedImagePath();
    }

    // the crop frame's bottom-right corner on screen: a 200x100 picture starts with a 100x100
    // frame in its middle
    private float[] frameCorner(View image) {
        // Uses the same smaller-of-two-ratios fit as CropImageView, and returns the scale as a
        // third element so callers can convert picture pixels. For a 400x400 view the scale is
        // min(2, 4) = 2 and the picture is drawn 400x200 with a top offset of 100. The corner then
        // lands at x = 300, y = 100 + 200 = 300.
        float scale = Math.min(image.getWidth() / 200f, image.getHeight() / 100f);
        int[] location = new int[2];
        image.getLocationInWindow(location);
        return new float[] { location[0] + (image.getWidth() - 200 * scale) / 2 + 150 * scale,
                location[1] + (image.getHeight() - 100 * scale) / 2 + 100 * scale, scale };
    }

    @Test
    public void captureThenCropOkRebuildsPuzzleFromFramedPart() throws Exception {
        File photo = picture("photo.png", 200, 100, RED, BLUE);
        tap("capture_image_view");
        mPhone.act("camera", photo.getPath());
        assertEquals("CropImageActivity", mPhone.top().getClass().getSimpleName());

        // the corner is dragged in by 20 picture pixels, then the frame far to the right
        float[] corner = frameCorner(mPhone.view("image"));
        float scale = corner[2];
        // The press is on the corner, so it resizes. The finger ends at picture (130, 80), which
        // gives size max(130 - 50, 80 - 0) = 80, below the limit min(150, 100) = 100. The frame
        // becomes 80x80 at (50, 0).
        mPhone.drag(corner[0], corner[1], corner[0] - 20 * scale, corner[1] - 20 * scale);
        float inside = corner[1] - 40 * scale;
        // This press is at picture (90, 60), inside the 80-pixel frame. Moving right by 260
        // picture pixels is clamped at left = 200 - 80 = 120, so the frame covers x 120 to 200,
        // which is all in the blue half.
        mPhone.drag(corner[0] - 60 * scale, inside, corner[0] + 200 * scale, inside);
        tap("ok_image_view");

        assertEquals("SdtPuzzleMainActivity", mPhone.top().getClass().getSimpleName());
        Bitmap cropped;
        try (FileInputStream in = new FileInputStream(capturedPath())) {
            cropped = BitmapFactory.decodeStream(in);
        }
        // The delta of 1 allows for the float-to-int truncation in getCropRect.
        assertEquals(80, cropped.getWidth(), 1);
        assertEquals(cropped.getWidth(), cropped.getHeight());
        // Pixel (40, 40) of the crop is picture pixel (160, 40), in the blue half. Thresholds are
        // used instead of an exact colour because the crop is saved as JPEG, which is lossy.
        int middle = cropped.getPixel(40, 40);
        assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 50);
        assertEquals(capturedPath(), SdtAppData.getInstance().getPuzzlePicturePath());
        // The puzzle's own bitmap must also come from the blue crop, which shows the main screen
        // reloaded the picture after the crop screen's RESULT_OK.
        int puzzle = puzzleView().getOriginPuzzleBitmap().getPixel(5, 5);
        assertTrue(Color.blue(puzzle) > 200 && Color.red(puzzle) < 50);
    }

    @Test
    public void cancelledCaptureOrCropLeavesPuzzleAndFile() throws Exception {
        List<Integer> before = arrangement();
        tap("capture_image_view");
        mPhone.act("camera", "cancel");
        assertEquals("SdtPuzzleMainActivity", mPhone.top().getClass().getSimpleName());

        File photo = picture("photo.png", 200, 100, RED, BLUE);
        tap("capture_image_view");
        mPhone.act("camera", photo.getPath());
        float[] corner = frameCorner(mPhone.view("image"));
        // This drag uses raw window pixels, not the scale. Whether or not it moves the frame, the
        // cancel that follows must leave the file untouched.
        mPhone.drag(corner[0] - 60, corner[1] - 40, corner[0] - 100, corner[1] - 40);
        tap("cancel_image_view");
        assertEquals("SdtPuzzleMainActivity", mPhone.top().getClass().getSimpleName());
        // The camera answer wrote the photo's bytes to capturedPath, so byte equality shows the
        // crop screen did not rewrite the file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(capturedPath()).toPath()));

        // a file that is no picture: the crop screen answers a cancel at once
        File notPicture = mFolder.newFile("note.txt");
        Files.write(notPicture.toPath(), "no picture".getBytes());
        tap("capture_image_view");
        // Decoding text yields no bitmap, so getBitmap returns null. onCreate then finishes with
        // RESULT_CANCELED, and settle passes that result back within this same act call.
        mPhone.act("camera", notPicture.getPath());
        assertEquals("SdtPuzzleMainActivity", mPhone.top().getClass().getSimpleName());

        // The path stays empty because neither capture was accepted.
        assertEquals("", SdtAppData.getInstance().getPuzzlePicturePath());
        assertEquals(before, arrangement());
    }
}

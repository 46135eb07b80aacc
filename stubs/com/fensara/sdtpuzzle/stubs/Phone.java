/*
 * Drives the app under Robolectric as a user would. Screens are kept as a stack of activity
 * controllers with the intents that opened them. After each action, settle runs the main looper,
 * opens activities the app started, keeps camera and gallery requests for a later answer, and
 * passes each finished screen's result to the one below.
 */
package com.fensara.sdtpuzzle.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fensara.sdtpuzzle.activities.SdtPuzzleMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone and its user. Robolectric hosts the app: this driver starts
 * SdtPuzzleMainActivity, reads the user's actions from standard input, one a line (see README.md),
 * and prints the screen on top after each. The camera and gallery apps are stand-ins here too: the
 * lines "camera" and "gallery" answer what the app asked of them.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    // the app's screens, the top one last, each with the intent that started it
    private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<>();
    private final List<Intent> mRequests = new ArrayList<>();
    private Intent mCameraRequest = null;
    private Intent mGalleryRequest = null;

    @Test
    public void play() throws IOException {
        start();
        System.out.print(screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (line.isBlank()) {
                continue;
            }
            try {
                act(line.trim().split("\\s+"));
                System.out.print(screen());
            } catch (Exception e) {
                System.out.println("ignored \"" + line.trim() + "\": " + e.getMessage());
            }
        }
        close();
    }

    public void start() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        launch();
    }

    private void launch() {
        mScreens.add(Robolectric.buildActivity(SdtPuzzleMainActivity.class).setup());
        mRequests.add(null);
        settle();
    }

    public void close() {
        while (!mScreens.isEmpty()) {
            mScreens.remove(mScreens.size() - 1).close();
            mRequests.remove(mRequests.size() - 1);
        }
    }

    public Activity top() {
        return mScreens.get(mScreens.size() - 1).get();
    }

    public void act(String... words) throws Exception {
        ActivityController<? extends Activity> top = mScreens.get(mScreens.size() - 1);
        switch (words[0]) {
            case "tap":
                view(words[1]).performClick();
                break;
            case "drag":
                drag(Float.parseFloat(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3]), Float.parseFloat(words[4]));
                break;
            case "wait":
                Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                break;
            case "pause":
                top.pause();
                break;
            case "resume":
                top.resume();
                break;
            case "relaunch":
                close();
                launch();
                break;
            case "camera":
                answer(mCameraRequest, words[1], MediaStore.ACTION_IMAGE_CAPTURE);
                mCameraRequest = null;
                break;
            case "gallery":
                answer(mGalleryRequest, words[1], Intent.ACTION_PICK);
                mGalleryRequest = null;
                break;
            case "shot":
                try (OutputStream out = new FileOutputStream(words[1])) {
                    draw().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown word");
        }
        settle();
    }

    public View view(String idName) {
        Activity top = top();
        View view = top.findViewById(top.getResources().getIdentifier(idName, "id", top.getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on this screen");
        }
        return view;
    }

    // press, move and lift, in the window's pixels
    public void drag(float x1, float y1, float x2, float y2) {
        View decor = top().getWindow().getDecorView();
        long downTime = SystemClock.uptimeMillis();
        touch(decor, downTime, MotionEvent.ACTION_DOWN, x1, y1);
        // A real touch screen sends many moves between press and lift; here a single ACTION_MOVE
        // jumps straight to the end point.
        touch(decor, downTime, MotionEvent.ACTION_MOVE, x2, y2);
        touch(decor, downTime, MotionEvent.ACTION_UP, x2, y2);
    }

    private void touch(View decor, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        decor.dispatchTouchEvent(event);
        event.recycle();
    }

    // the camera or gallery app answers the request with the file, or "cancel"
    private void answer(Intent request, String file, String app) throws IOException {
        if (request == null) {
            throw new IllegalStateException("nothing to answer");
        }
        Intent data = null;
        int result = Activity.RESULT_CANCELED;
        if (!file.equals("cancel")) {
            if (app.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                // Android has made the app's file:// output a media store URI: its path is asked
                Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Cursor cursor = top().getContentResolver().query(output, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                cursor.moveToFirst();
                // A real camera app writes the photo itself; here the given file's bytes are
                // copied to the path that the media store query names.
                Files.copy(Paths.get(file), Paths.get(cursor.getString(0)), StandardCopyOption.REPLACE_EXISTING);
                cursor.close();
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, new File(file).getAbsolutePath());
                data = new Intent().setData(top().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            }
            result = Activity.RESULT_OK;
        }
        shadowOf(top()).receiveResult(request, result, data);
    }

    // runs what the main thread has queued, opens the screens that the app started and closes
    // the finished ones, handing their results to the screen below
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        while (true) {
            Activity top = top();
            IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null) {
                mScreens.get(mScreens.size() - 1).pause().stop();
                mRequests.add(started.intent);
                try {
                    Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
                    mScreens.add(Robolectric.buildActivity(screen, started.intent).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (started != null) {
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
                    mCameraRequest = started.intent;
                    System.out.println("the camera app is asked for a picture");
                } else if (Intent.ACTION_PICK.equals(started.intent.getAction())) {
                    mGalleryRequest = started.intent;
                    System.out.println("the gallery app is asked for a picture");
                }
            } else if (top.isFinishing() && mScreens.size() > 1) {
                mScreens.remove(mScreens.size() - 1).close();
                shadowOf(top()).receiveResult(mRequests.remove(mRequests.size() - 1),
                        shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                mScreens.get(mScreens.size() - 1).restart().resume();
            } else {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // the window as the phone's screen shows it
    public Bitmap draw() {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    public String screen() {
        draw();
        StringBuilder text = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
        texts(top().getWindow().getDecorView(), text);
        for (String sound : ShadowSpeaker.takePlayed()) {
            text.append("sound: ").append(sound).append('\n');
        }
        return text.toString();
    }

    private void texts(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof CheckBox) {
            text.append(((CheckBox) view).isChecked() ? "[x] " : "[ ] ");
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}

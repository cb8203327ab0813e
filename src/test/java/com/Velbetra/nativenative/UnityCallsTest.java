/*
 * Checks MainActivity's static entry points one at a time on a launcher started by Launch.start.
 * It reads their effects through Robolectric shadows: intents started on the launcher, the latest
 * toast and alert dialog, paths given to the media scanner, and the messages recorded by the
 * UnityPlayer stub. The fixed numbers, version code 18 and SDK level 35, hold only for the build
 * and the SDK level this run uses. The last test writes three single-colour PNG frames, encodes
 * them with save_mp4, and decodes the MP4 with JCodec's FrameGrab to check frame size and order.
 */
package com.Velbetra.nativenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.velbetra.refcanvasnative.Launch;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** The static calls that Unity's scripts make, on the started launcher. */
@RunWith(RobolectricTestRunner.class)
public class UnityCallsTest {

    /**
     * Fresh for each test. Started intents are read from its shadow.
     */
    private Activity launcher;

    @Before
    public void startLauncher() throws IOException {
        launcher = Launch.start();
    }

    @Test
    public void versionCodeIsTheAppsVersionCodeAsText() {
        // versionCode is filled in as text by this call, so the call must come before the read.
        MainActivity.getVersionCode();
        assertEquals("18", MainActivity.versionCode);
    }

    @Test
    public void storagePathIsTheExternalRootOrDocuments() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(root, MainActivity.getStoragePath());
        // use_documents_folder is static and would outlive this test, so the finally block puts it
        // back to false for the tests that follow.
        MainActivity.use_documents_folder = true;
        try {
            assertEquals(MainActivity.get_documents_path(), MainActivity.getStoragePath());
            assertTrue(MainActivity.getStoragePath().endsWith("/" + Environment.DIRECTORY_DOCUMENTS));
        } finally {
            MainActivity.use_documents_folder = false;
        }
    }

    @Test
    public void androidVersionIsTheSdkLevel() {
        // Both checks depend on the SDK level Robolectric runs at. At 35, the Android 11 check is
        // true.
        assertEquals(35, MainActivity.getAndroidVersion());
        assertTrue(MainActivity.getifAndroid11());
    }

    @Test
    public void shareFileOpensAChooserForTheFile() {
        // The string is parsed into a URI and sent as EXTRA_STREAM of an ACTION_SEND, inside a
        // chooser titled with the second argument.
        MainActivity.shareFile("content://files/render.png", "Share render");
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals("Share render", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://files/render.png"), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void toastAndOpenFolder() {
        MainActivity.toastSuccess("Saved", Toast.LENGTH_SHORT);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // The plain path is parsed as a URI with no scheme and opened as ACTION_VIEW with type
        // resource/folder, wrapped in a chooser.
        MainActivity.open_sculptplus_folder("/storage/emulated/0/SculptPlus");
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("/storage/emulated/0/SculptPlus"), view.getData());
        assertEquals("resource/folder", view.getType());
    }

    @Test
    public void playServicesAreNotAvailableHere() {
        // The answer is the text false, not a boolean.
        assertEquals("false", MainActivity.isGooglePlayServicesAvailable());
    }

    @Test
    public void newRenderGoesToTheMediaScanner() {
        MainActivity.notify_new_render("/sdcard/render.png");
        // Reads the paths recorded by Robolectric's media scanner shadow.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/render.png"));
    }

    @Test
    public void debugMessagesReachUnity() {
        MainActivity.debug_to_unity("hello");
        assertEquals(List.of("NativeNative.DebugFromNative(hello)"), UnityPlayer.sent);
    }

    @Test
    public void inputBoxOldShowsOneFieldWithOkAndCancel() {
        MainActivity.showInputBoxOld("Name", "Canvas 1");
        // Nothing else in this test shows an alert dialog, so the latest one is the dialog
        // showInputBoxOld just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Name", shadowOf(dialog).getTitle().toString());
        assertEquals("Canvas 1", ((EditText) shadowOf(dialog).getView()).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismiss that follows a button click is posted to the main looper, so the looper is
        // idled before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Writes a 32 by 24 PNG of one colour. save_mp4 scales it to the size the test asks for.
     */
    private static void writeFrame(File folder, String name, int color) throws IOException {
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** 0, 1 or 2: which of red, green and blue is strongest in the middle of the frame. */
    private static int strongestChannel(Picture frame) {
        Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
        // Converts the decoded frame, whatever its colour space, into one packed RGB plane, so a
        // pixel's three channel bytes lie side by side.
        ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
        // Byte offset of the middle pixel: row h/2, column w/2, three bytes a pixel. For 64 by 48
        // that is (24*64+32)*3 = 4704.
        int at = ((frame.getHeight() / 2) * frame.getWidth() + frame.getWidth() / 2) * 3;
        byte[] data = rgb.getPlaneData(0);
        int strongest = 0;
        for (int c = 1; c < 3; c++) {
            // JCodec stores samples shifted down by 128 into signed bytes, so comparing them
            // signed still ranks the channels correctly.
            if (data[at + c] > data[at + strongest]) {
                strongest = c;
            }
        }
        return strongest;
    }

    @Test
    public void saveMp4EncodesTheFramesInNumberOrder() throws Exception {
        File frames = new File(launcher.getCacheDir(), "frames");
        frames.mkdirs();
        // The files are written out of order. In plain string order 10.png would come second, but
        // save_mp4 puts shorter names first. The video must therefore run red, green, blue, which
        // strongestChannel reads as 0, 1, 2.
        writeFrame(frames, "1.png", Color.RED);
        writeFrame(frames, "10.png", Color.BLUE);
        writeFrame(frames, "2.png", Color.GREEN);
        File video = new File(launcher.getCacheDir(), "out.mp4");

        // The 32 by 24 frames are scaled to 64 by 48 in the video.
        MainActivity.save_mp4(frames.getPath(), 64, 48, video.getPath());

        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(video));
        for (int expected = 0; expected < 3; expected++) {
            Picture frame = grab.getNativeFrame();
            assertEquals(64, frame.getWidth());
            assertEquals(48, frame.getHeight());
            assertEquals(expected, strongestChannel(frame));
        }
        // A fourth read gives null, so exactly three frames were encoded.
        assertNull(grab.getNativeFrame());
    }
}

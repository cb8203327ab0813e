/*
 * Drives the activities that MainActivity's static calls start, on Robolectric. Each test makes
 * the call, opens the started intent as the matching activity, acts on its views and then checks
 * what the UnityPlayer stub recorded. Launch.start clears that record before each test, so each
 * assertion on UnityPlayer.sent sees only the test's own messages. Tests that make a second call
 * clear it again in between. Dialogs are confirmed through button2 and cancelled through button.
 * The picker is answered with a result carrying one of ImageProvider's content URIs.
 */
package com.Velbetra.nativenative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;
import com.velbetra.refcanvasnative.ImageProvider;
import com.velbetra.refcanvasnative.Launch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/** The activities that Unity's calls start: input dialogs and the image picker. */
@RunWith(RobolectricTestRunner.class)
public class InputAndPickerActivitiesTest {

    /**
     * Built anew before each test. The static calls' intents are found on its shadow, so they are
     * started from this activity.
     */
    private Activity launcher;

    @Before
    public void startLauncher() throws IOException {
        launcher = Launch.start();
    }

    /** Opens the activity that the last call started, as Android would. */
    private <T extends Activity> T opened(Class<T> type) {
        // Takes the oldest intent not yet taken, so each static call is matched by one opened
        // call, in order. If the call started nothing, started is null and the next line fails
        // with a NullPointerException rather than an assertion.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume with the very intent that was started, so the
        // activity reads the extras the static call put in it.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /**
     * Moves the caret to at and inserts key there as one edit, as a keystroke would reach the
     * field's text watchers. at must lie within the current text.
     */
    private static void type(EditText field, int at, String key) {
        field.setSelection(at);
        field.getText().insert(at, key);
    }

    @Test
    public void dialogue1UnsignedFloatRollsBackInvalidKeysAndConfirms() {
        MainActivity.showDialogue1("Size", "1.5", "size", true, true, false, false);
        Dialogue_input_1 dialog = opened(Dialogue_input_1.class);
        EditText field = dialog.findViewById(R.id.editText_float_unsigned);
        assertEquals("1.5", field.getText().toString());

        // Typing 2 at the end gives 1.52. The unsigned float field then rolls back both the second
        // dot and the minus, so the text stays 1.52.
        type(field, 3, "2");
        type(field, 4, ".");
        type(field, 4, "-");
        assertEquals("1.52", field.getText().toString());

        dialog.findViewById(R.id.button2).performClick();
        // The message carries the edited text, not the initial 1.5.
        assertEquals(List.of("NativeNative.Dialogue1Result(1.52)"), UnityPlayer.sent);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void dialogue1SignedTurnsLeadingDotIntoMinusAndCancelSendsNothing() {
        MainActivity.showDialogue1("Offset", "5", "offset", false, true, true, false);
        Dialogue_input_1 dialog = opened(Dialogue_input_1.class);
        EditText field = dialog.findViewById(R.id.editText_float_signed);

        // On the signed field, a dot typed in front of 5 becomes a minus, giving -5. A minus typed
        // after that is rolled back.
        type(field, 0, ".");
        assertEquals("-5", field.getText().toString());
        type(field, 2, "-");
        assertEquals("-5", field.getText().toString());
        field.setText("1.5");
        // Deleting the 1 from 1.5 leaves a text starting with a dot, and the field ends at -5, as
        // after typing a dot in front of 5.
        field.getText().delete(0, 1);
        assertEquals("-5", field.getText().toString());

        // Cancel finishes the dialog without sending anything.
        dialog.findViewById(R.id.button).performClick();
        assertTrue(UnityPlayer.sent.isEmpty());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void dialogue3SendsTheThreeFieldsAndIndexOnOkOnly() {
        // The arguments are the title, v1, v2, v3 and the index. The result joins the three fields
        // and the index with commas in that order.
        MainActivity.showDialogue3("Scale", "1", "2", "3", "7");
        Dialogue_input_3 dialog = opened(Dialogue_input_3.class);
        EditText v2 = dialog.findViewById(R.id.editText_v2);
        assertEquals("2", v2.getText().toString());
        v2.setText("-2.5");
        dialog.findViewById(R.id.button2).performClick();
        assertEquals(List.of("NativeNative.Dialogue3Result(1,-2.5,3,7)"), UnityPlayer.sent);
        assertTrue(dialog.isFinishing());

        UnityPlayer.sent.clear();
        // A second call opens a new dialog with the same extras. Its cancel sends nothing.
        MainActivity.showDialogue3("Scale", "1", "2", "3", "7");
        Dialogue_input_3 cancelled = opened(Dialogue_input_3.class);
        cancelled.findViewById(R.id.button).performClick();
        assertTrue(UnityPlayer.sent.isEmpty());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void pickImageCopiesThePickAndSendsItsPath() throws IOException {
        ImageProvider.register();
        MainActivity.pick_image();
        ImagePickerActivity picker = opened(ImagePickerActivity.class);
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MainActivity.PICK_IMAGE, request.requestCode);
        // The picker wraps its GET_CONTENT request in a chooser, so the request sits inside it as
        // EXTRA_INTENT.
        Intent getContent = request.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());

        // onActivityResult reads cat.png's bytes through the provider and writes them to
        // picked_image in the external files folder.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(ImageProvider.uri("cat.png")));
        File copy = new File(picker.getExternalFilesDir(null), "picked_image");
        assertArrayEquals(ImageProvider.bytes("cat.png"), Files.readAllBytes(copy.toPath()));
        assertEquals(List.of("NativeNative.ImagePickerResult(" + copy.getAbsolutePath() + ")"), UnityPlayer.sent);
        assertTrue(picker.isFinishing());

        UnityPlayer.sent.clear();
        MainActivity.pick_image();
        ImagePickerActivity cancelled = opened(ImagePickerActivity.class);
        // A cancelled result with null data reaches the same handler, which skips the copy and
        // only finishes.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(UnityPlayer.sent.isEmpty());
        assertTrue(cancelled.isFinishing());
    }
}

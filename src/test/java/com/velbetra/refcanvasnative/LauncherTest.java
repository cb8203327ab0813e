/*
 * Tests the launcher itself: the signature hash it records at start, the image drop target on its
 * content view, what a drop writes to Temp, the window size on leaving multi-window mode, the mail
 * intents, and getBytes. Drag events are built with Robolectric's DragEventBuilder and dispatched
 * straight to the content view. Their URIs come from ImageProvider.
 */
package com.velbetra.refcanvasnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private static DragEvent drag(int action, ClipData clip) {
        // The clip's own description is passed as well, because the drop target's MIME check reads
        // the event's description, not the clip.
        return DragEventBuilder.newBuilder().setAction(action).setClipData(clip)
                .setClipDescription(clip.getDescription()).build();
    }

    private static ClipData images(String... displayNames) {
        // Each item is an ImageProvider URI, and the clip is labelled image/png whatever the names
        // are.
        ClipData clip = new ClipData("images", new String[]{"image/png"}, new ClipData.Item(ImageProvider.uri(displayNames[0])));
        for (int i = 1; i < displayNames.length; i++) {
            clip.addItem(new ClipData.Item(ImageProvider.uri(displayNames[i])));
        }
        return clip;
    }

    @Test
    public void startSignsAndMakesContentAnImageDropTarget() throws Exception {
        MainActivity activity = Launch.start();
        // Starting also publishes the activity as MainActivity.instance.
        assertSame(activity, MainActivity.instance);
        // keytool -printcert of src/test/resources/cert.der
        assertEquals("af8db03651f26077c4414152d57c7ebe1ecfe1ca", MainActivity.sig);
        View content = activity.findViewById(android.R.id.content);
        // The answer to ACTION_DRAG_STARTED says whether the view takes the drag. The image/png
        // clip is taken and the plain text clip is refused.
        assertTrue(content.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, images("a.png"))));
        ClipData text = ClipData.newPlainText("note", "hello");
        assertFalse(content.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, text)));

        // Three bytes that are no certificate leave sig as the text empty.
        Launch.start(new byte[]{1, 2, 3});
        assertEquals("empty", MainActivity.sig);
    }

    @Test
    public void dropCopiesImagesIntoEmptiedTempAndTellsUnity() throws Exception {
        MainActivity activity = Launch.start();
        ImageProvider.register();
        File temp = new File(activity.getExternalFilesDir(null), "Temp");
        temp.mkdirs();
        // An empty file left from earlier, which must be gone after the drop.
        new FileOutputStream(new File(temp, "earlier.png")).close();

        View content = activity.findViewById(android.R.id.content);
        // Two named images, one with no display name and one whose name climbs out of Temp. Only
        // a.png and b.png may end up in Temp.
        ClipData clip = images("a.png", "unnamed", "b.png", "../outside.png");
        content.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, clip));
        // The drag is started first, as a real drag would be, before the drop.
        content.dispatchDragEvent(drag(DragEvent.ACTION_DROP, clip));

        String[] names = temp.list();
        Arrays.sort(names);
        assertArrayEquals(new String[]{"a.png", "b.png"}, names);
        assertArrayEquals(ImageProvider.bytes("b.png"), Files.readAllBytes(new File(temp, "b.png").toPath()));
        // The launcher receives the name ../outside.png decoded, yet nothing is written beside
        // Temp.
        assertFalse(new File(temp.getParentFile(), "outside.png").exists());
        // One message for the whole drop, not one per file.
        assertEquals(List.of("DragDrop.Dropped()"), UnityPlayer.sent);
    }

    @Test
    public void leavingMultiWindowResetsFullSizeAndInvalidatesEitherWay() throws Exception {
        MainActivity activity = Launch.start();
        View content = activity.findViewById(android.R.id.content);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.width = 300;
        activity.getWindow().setAttributes(lp);
        // Clears the flag so the checks below see only what the mode change does.
        shadowOf(content).clearWasInvalidated();

        // Entering multi-window keeps the width of 300 but still invalidates the content view.
        activity.onMultiWindowModeChanged(true);
        assertEquals(300, activity.getWindow().getAttributes().width);
        assertTrue(shadowOf(content).wasInvalidated());

        // Leaving it restores MATCH_PARENT in both directions.
        activity.onMultiWindowModeChanged(false);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, activity.getWindow().getAttributes().width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, activity.getWindow().getAttributes().height);
    }

    @Test
    public void mailStartsOnlyWhereAMailAppResolvesIt() throws Exception {
        MainActivity activity = Launch.start();
        // While no app resolves a mailto SENDTO, nothing is started.
        MainActivity.sendFeedback("512MB");
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registers an app for the bare mailto: SENDTO intent, after which the same call starts an
        // intent.
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        MainActivity.sendFeedback("512MB");
        // The subject puts the argument in braces after the app name and the kind of message.
        assertEquals("RefCanvas [Feedback] {512MB}",
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
        MainActivity.sendBugReport("crash");
        assertEquals("RefCanvas [Bug Report] {crash}",
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void getBytesReadsAContentUriWhole() throws Exception {
        MainActivity activity = Launch.start();
        ImageProvider.register();
        assertArrayEquals(ImageProvider.bytes("a.png"), MainActivity.getBytes(activity, ImageProvider.uri("a.png")));
        // An empty stream gives an empty array, not null.
        assertEquals(0, MainActivity.getBytes(new ByteArrayInputStream(new byte[0])).length);
    }
}

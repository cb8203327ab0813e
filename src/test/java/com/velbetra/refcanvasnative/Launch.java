/*
 * Gives the test package a signing certificate and starts MainActivity through Robolectric. It
 * clears the UnityPlayer stub's record first, so each start begins with no messages.
 */
package com.velbetra.refcanvasnative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** Does the device's part (a signed package) and starts the launcher, as Android would. */
public final class Launch {

    private Launch() {
    }

    public static byte[] certificate() throws IOException {
        // Reads the test resource cert.der whole through the launcher's getBytes.
        return MainActivity.getBytes(Launch.class.getResourceAsStream("/cert.der"));
    }

    public static MainActivity start() throws IOException {
        return start(certificate());
    }

    public static MainActivity start(byte[] signingCertificate) {
        Application app = RuntimeEnvironment.getApplication();
        // The signature is set before the activity is built, and sig is read after start. Other
        // bytes, as in LauncherTest, give a different sig.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(signingCertificate)};
        UnityPlayer.sent.clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}

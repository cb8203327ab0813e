package com.Velbetra.RefCanvas;

import com.Velbetra.nativenative.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.velbetra.refcanvasnative.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the launcher on Robolectric and makes a few of the calls that Unity's scripts make.
 * Not part of the test run: mvn test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Launch.start();
        System.out.println("launcher started, sig = " + com.velbetra.refcanvasnative.MainActivity.sig);
        MainActivity.getVersionCode();
        System.out.println("versionCode = " + MainActivity.versionCode);
        System.out.println("getStoragePath() = " + MainActivity.getStoragePath());
        System.out.println("isGooglePlayServicesAvailable() = " + MainActivity.isGooglePlayServicesAvailable());
        MainActivity.debug_to_unity("hello from the example");
        System.out.println("reached Unity: " + UnityPlayer.sent);
    }
}

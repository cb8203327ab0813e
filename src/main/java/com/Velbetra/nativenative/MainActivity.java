/*
 * Collects static helpers that act through UnityPlayer.currentActivity, so callers need no
 * instance of the activity. They cover device and storage queries, sharing and opening files,
 * media-scanner notices, toasts, and starting the input dialogs and image picker. Two static
 * fields carry state between calls: use_documents_folder picks the branch of getStoragePath, and
 * versionCode stays null until getVersionCode succeeds. The dialog starters return at once; any
 * result reaches Unity later through UnitySendMessage from the launched activity.
 */
package com.Velbetra.nativenative;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    public static int PICK_IMAGE = 1892;

    /**
     * Log tag shared by every Log.e call in this class.
     */
    static String TAG = "sculptplus";

    /**
     * When true, getStoragePath returns the public Documents folder instead of the external
     * storage root.
     */
    public static boolean use_documents_folder = false;

    /**
     * Version code kept as a string; read it only after calling getVersionCode.
     */
    public static String versionCode;

    public static void toastSuccess(final String message, final int duration) {
        // Unity calls from its own thread; a toast must be shown on the UI thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityPlayer.currentActivity, message, duration).show();
            }
        });
    }

    /**
     * Converts the integer version code to a string; if the package lookup fails, versionCode
     * keeps its previous value, null on the first call.
     */
    public static void getVersionCode() {
        PackageInfo pInfo;
        try {
            pInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            versionCode = pInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Three outcomes: flag false gives the external storage root, flag true on API 19 or newer
     * gives public Documents, flag true on older devices gives an empty string.
     */
    public static String getStoragePath() {
        String path;
        if(!use_documents_folder) {
            path  = Environment.getExternalStorageDirectory().getAbsolutePath();
            Log.e(TAG, "getStoragePath() use_documents_folder " + use_documents_folder + " path " + path);
            return path;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
            Log.e(TAG, "getStoragePath() use_documents_folder " + use_documents_folder + " path " + path);
            return path;
        }

        Log.e(TAG, "getStoragePath() return empty?");
        return "";
    }

    /**
     * The file argument is parsed as a URI string, sent as a text stream with read permission, and
     * offered through a chooser titled with text.
     */
    public static void shareFile(String file, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = Uri.parse(file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooser = Intent.createChooser(shareIntent, text);
        UnityPlayer.currentActivity.startActivity(chooser);
    }

    /**
     * Returns true on API 30 and every later level, and logs the result at error level.
     */
    public static boolean getifAndroid11() {
        boolean Android_11;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11 is sdk 30
            Android_11 = true;
        } else {
            Android_11 = false;
        }
        Log.e(TAG, "getifAndroid11() is: " + Android_11);
        return Android_11;
    }

    public static int getAndroidVersion() {
        int sdk = Build.VERSION.SDK_INT;
        Log.e(TAG, "getAndroidVersion() version: " + sdk);
        return sdk;
    }

    /**
     * Unlike getStoragePath, ignores use_documents_folder and returns an empty string below API
     * 19.
     */
    public static String get_documents_path() {
        String path = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        }
        return path;
    }

    public static void open_sculptplus_folder(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path is parsed as a URI and paired with the "resource/folder" type.
        intent.setDataAndType(Uri.parse(path), "resource/folder");
        // The chooser keeps a device without a file manager from crashing.
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, "Open folder"));
    }

    /**
     * Answers with the strings "true" or "false" rather than a boolean; any result other than
     * SUCCESS, such as a missing or outdated service, gives "false".
     */
    public static String isGooglePlayServicesAvailable() {
        Activity activity = UnityPlayer.currentActivity;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if(result == ConnectionResult.SUCCESS) {
            return "true";
        } else
            return "false";
    }

    public static void notify_new_render(String path) {
        // Tell the media scanner about the new file so that it is immediately available to the user.
        MediaScannerConnection.scanFile(UnityPlayer.currentActivity, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    // The completion callback is empty, so callers get no signal when scanning
                    // ends.
                    public void onScanCompleted(String path, Uri uri) {}
                });
    }

    public static void save_mp4(String tmp_frames_root, int w, int h, String path) {
        // Forwards all four arguments unchanged.
        mp4_encoder.save_mp4(tmp_frames_root, w, h, path);
    }

    /**
     * The extra keys here must match those read in Dialogue_input_1.onCreate; the entered text
     * comes back through its Dialogue1Result message.
     */
    public static void showDialogue1(String title, String value, String hint, boolean hasTitle, boolean isNum, boolean isSigned, boolean isInt) {
        Intent intent = new Intent(UnityPlayer.currentActivity, Dialogue_input_1.class);
        intent.putExtra("title", title);
        intent.putExtra("value", value);
        intent.putExtra("hint", hint);
        intent.putExtra("hasTitle", hasTitle);
        intent.putExtra("isNum", isNum);
        intent.putExtra("isSigned", isSigned);
        intent.putExtra("isInt", isInt);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static void showDialogue3(String title, String v1, String v2, String v3, String index) {
        // Passes five strings as extras under these exact keys, including "title_".
        Intent intent = new Intent(UnityPlayer.currentActivity, Dialogue_input_3.class);
        intent.putExtra("title_", title);
        intent.putExtra("v1", v1);
        intent.putExtra("v2", v2);
        intent.putExtra("v3", v3);
        intent.putExtra("index", index);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static void pick_image() {
        // Starts ImagePickerActivity with no extras.
        Intent intent = new Intent(UnityPlayer.currentActivity, ImagePickerActivity.class);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static void debug_to_unity(String message) {
        // Sends the message to the DebugFromNative method of the Unity object named NativeNative.
        UnityPlayer.UnitySendMessage("NativeNative", "DebugFromNative", message);
    }

    /**
     * Builds an AlertDialog around a single-line text field prefilled with defaultValue; Cancel
     * cancels the dialog.
     */
    public static void showInputBoxOld(String sTitle, String defaultValue) {
        AlertDialog.Builder alert = new AlertDialog.Builder(UnityPlayer.currentActivity);

        alert.setTitle(sTitle);

        final EditText input = new EditText(UnityPlayer.currentActivity);
        input.setText(defaultValue);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Do nothing here
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        // Same focus-then-post keyboard request as in Dialogue_input_1.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    input.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) UnityPlayer.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            }
        });
        input.requestFocus();
        alert.show();
    }

}

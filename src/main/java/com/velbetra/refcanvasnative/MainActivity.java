/*
 * Hosts the Unity player and links it to Android services. On creation it stores the app's
 * signing-certificate SHA-1 in the static sig and makes the content view a drop target for images.
 * Each drop empties the Temp folder under the app's external files directory, copies every item
 * that has a display name into it, then sends an empty message to Unity's DragDrop object. Static
 * helpers open prefilled email drafts, and multi-window changes restore a full-size window and
 * redraw the content view.
 */
package com.velbetra.refcanvasnative;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;
import androidx.draganddrop.DropHelper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {

    private DisplayManager displayManager;
    private DisplayManager.DisplayListener displayListener;
    private WindowManager windowManager;
    private OnReceiveContentListener onReceiveContentlistener;

    /**
     * Assigned in onCreate. Being static, it holds the most recently created activity for the
     * whole process.
     */
    static MainActivity instance;
    static String TAG = "RefCanvasLog";
    /**
     * Holds the lowercase hex SHA-1 of the signing certificate once getSignature has run, or
     * "empty" if the lookup threw. Until then it keeps its initial value.
     */
    static public String sig = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // getSignature and the content-view lookup both go through UnityPlayer.currentActivity
        // rather than this, and run only after super.onCreate has set up the Unity player.
        getSignature();
        View blockingLayer = UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        MyContentListener listener = new MyContentListener();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The drop highlight takes its colour and corner radius from app resources, so it
            // follows the theme values rather than fixed numbers.
            DropHelper.Options options = new DropHelper.Options.Builder()
                    .setHighlightColor(getColor(R.color.color_primary))
                    .setHighlightCornerRadiusPx(getResources().getDimensionPixelSize(R.dimen.drop_target_corner_radius))
                    .build();
            DropHelper.configureView(this, blockingLayer, new String[]{"image/*"}, options, listener);
        }
    }

    /**
     * Calls the Dropped method on the Unity GameObject named DragDrop, passing the string as its
     * single argument.
     */
    void Send_file_to_unity(String big_string){
        UnityPlayer.UnitySendMessage("DragDrop", "Dropped", big_string);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only leaving multi-window mode resets the window to MATCH_PARENT in both dimensions;
        // entering it keeps the system-assigned size.
        if (!isInMultiWindowMode) {
            // 如果不在多窗口模式，确保全屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();

            // 设置全屏大小
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(lp);
        }
        // Runs in both directions so the content view redraws after any mode change.
        invalidate();
        Log.d(TAG, "onMultiWindowModeChanged() " + isInMultiWindowMode);
    }

    /**
     * Static and based on UnityPlayer.currentActivity, so it works without an instance but needs a
     * current Unity activity.
     */
    static public void invalidate() {
        UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
        Log.d(TAG, "invalidate() was called.");
    }

    /**
     * Recursively deletes every file under the directory but keeps the directories themselves. A
     * null, missing or non-directory argument is a no-op, and individual delete results are
     * ignored.
     */
    public void deleteDirectoryFiles(File file) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File tempFile : files) {
                if (tempFile.isDirectory()) {
                    deleteDirectoryFiles(tempFile);
                } else {
                    tempFile.delete();
                }
            }
        }
    }
    /**
     * Empties the Temp folder that writeUriToFile fills, leaving the folder in place for the next
     * drop.
     */
    public void clear_teamp(){

        /* 取得儲存路徑 */
        File rootDir = getExternalFilesDir(null);

        File private_teamp = new File(rootDir, "Temp");

        deleteDirectoryFiles(private_teamp);
    }
    /**
     * Copies the content behind uri into Temp/fileName, creating Temp on first use and overwriting
     * any file with the same name.
     */
    public void writeUriToFile(Uri uri, String fileName) {
        try {

            /* 取得儲存路徑 */
            File rootDir = getExternalFilesDir(null);
            File private_teamp = new File(rootDir, "Temp");
            if (!private_teamp.exists()) {
                private_teamp.mkdir();
            }
            File ext_file = new File(private_teamp, fileName);
            // The name comes from the content provider, so it is resolved and must stay inside
            // Temp. For example, "../a.png" resolves to rootDir/a.png, which does not start with
            // the Temp path plus a separator, so it is skipped.
            if (!ext_file.getCanonicalPath().startsWith(private_teamp.getCanonicalPath() + File.separator)) {
                Log.w(TAG, "Skipping file outside temp folder: " + fileName);
                return;
            }
            // Try-with-resources closes both streams even when a read fails. The copy runs in
            // 1024-byte chunks until read returns -1.
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(ext_file)) {

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            }

            Log.d(TAG, "File saved to: " + ext_file.getAbsolutePath());
        } catch (IOException e) {
            // Errors are logged and swallowed, so the caller cannot tell whether the copy
            // succeeded.
            e.printStackTrace();
        }
    }
    /**
     * Returns the provider's display name for uri, or null if the query gives no cursor, no row or
     * no DISPLAY_NAME column. onReceiveContent skips items that get null.
     */
    private String getFileNameFromUri(Uri uri) {
        String fileName = null;

        Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {

            // DISPLAY_NAME comes from the content provider. fileName stays null when the query
            // returns no row or no such column.
            int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (column >= 0) {
                fileName = cursor.getString(column);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return fileName;
    }
    /**
     * Reads the whole content behind uri into memory and closes the stream afterwards, ignoring
     * errors from close.
     */
    public static byte[] getBytes(Context context, Uri uri) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(uri);
        try {
            return getBytes(is);
        } finally {
            try {
                is.close();
            } catch (IOException e1) {
            }
        }
    }

    /**
     * Buffers the stream until end of input. For example, a 2500-byte stream might arrive as 1024
     * + 1024 + 452 bytes, though any read may return fewer. The caller still owns and closes the
     * input stream.
     */
    public static byte[] getBytes(InputStream is) throws IOException {
        int len;
        int size = 1024;
        byte[] buf;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        buf = new byte[size];
        try {
            while ((len = is.read(buf, 0, size)) != -1)
                bos.write(buf, 0, len);
            buf = bos.toByteArray();
        } finally {
            try {
                bos.close();
            } catch (IOException e1) {
            }
        }
        return buf;
    }

    class file_drop{
        public List<String> names;
        public List<byte[]> bytes;
        public List<String> paths;
    }
    public class MyContentListener implements OnReceiveContentListener {

        @Nullable
        @Override
        public ContentInfoCompat onReceiveContent(@NonNull View view, @NonNull ContentInfoCompat contentInfo) {

            Log.d(TAG, "getItemCount: " + contentInfo.getClip().getItemCount());

            // Temp is cleared before the loop so files from an earlier drop do not mix with this
            // one.
            clear_teamp();
            
            for (int i = 0; i < contentInfo.getClip().getItemCount(); i++)
            {
                String file_name = getFileNameFromUri(contentInfo.getClip().getItemAt(i).getUri());
                if (file_name != null) {
                    writeUriToFile(contentInfo.getClip().getItemAt(i).getUri(),file_name);
                }
            }

            // The message carries no data and only signals that every named item has been written
            // to Temp. It must stay after the loop, because the writes run synchronously before it.
            Send_file_to_unity("");
            return null; // return null if everything was consumed
        }

    }

    /******************
     ***** 寄信 *****
     ******************/
    public static void sendFeedback(String memory_usage) {
        // The memory_usage text is wrapped in braces. For example, "512MB" gives a subject ending
        // in "[Feedback] {512MB}".
        String title = "RefCanvas [Feedback] {"+memory_usage+"}";
        String[] addresses = {"support@mail.example"};

        // ACTION_SENDTO with a bare mailto: URI limits handlers to email apps.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);

        // If no app can handle the intent, nothing happens and the caller is not told.
        if (emailIntent.resolveActivity(UnityPlayer.currentActivity.getPackageManager()) != null) {
            UnityPlayer.currentActivity.startActivity(emailIntent);
        }
    }

    /**
     * Same flow as sendFeedback; only the subject tag differs.
     */
    public static void sendBugReport(String memory_usage) {
        String title = "RefCanvas [Bug Report] {"+memory_usage+"}";
        String[] addresses = {"support@mail.example"};

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);

        if (emailIntent.resolveActivity(UnityPlayer.currentActivity.getPackageManager()) != null) {
            UnityPlayer.currentActivity.startActivity(emailIntent);
        }
    }

    /*****************
     ***** 簽章 *****
     *****************/
    void getSignature() {
        Context cx = UnityPlayer.currentActivity;
        try {

            // Only the first entry of the signatures array is used.
            PackageInfo packageInfo = cx.getPackageManager().getPackageInfo(cx.getPackageName(), PackageManager.GET_SIGNATURES);

            Signature signature = packageInfo.signatures[0];
            byte[] r = signature.toByteArray();

            InputStream in = new ByteArrayInputStream(r);
            CertificateFactory certFactory = CertificateFactory.getInstance("X509");
            X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(in);

            MessageDigest md = MessageDigest.getInstance("SHA-1"); 
            // The digest covers the certificate's DER encoding and yields 20 bytes, which
            // bytesToHex turns into 40 characters.
            byte[] certificateSha1 = md.digest(x509Cert.getEncoded());

            sig = bytesToHex(certificateSha1);

        }  catch (PackageManager.NameNotFoundException | CertificateException | NoSuchAlgorithmException e) {
            e.printStackTrace(); 
            // Any lookup, parsing or digest failure replaces the hash with the literal "empty".
            sig = "empty";
        }
    }

    /**
     * Produces two lowercase hex digits per byte. Java's formatter treats a Byte as unsigned here,
     * so {0x0a, -1} becomes "0aff".
     */
    private static String bytesToHex(byte[] bytes) {
        // 使用 StringBuilder 動態構建十六進制字符串
        StringBuilder hexBuilder = new StringBuilder();
        for (byte b : bytes) {
            // 將每個字節轉換為兩位數的十六進制格式
            hexBuilder.append(String.format("%02x", b));
        }

        return hexBuilder.toString();
    }
    

}

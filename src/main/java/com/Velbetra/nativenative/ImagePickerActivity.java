package com.Velbetra.nativenative;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Started by MainActivity.pick_image. Asks the system for an image, copies it into the app's
 * external files folder and reports the copy's path to Unity. A cancelled pick reports nothing.
 */
public class ImagePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), MainActivity.PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MainActivity.PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // An earlier pick is replaced.
            File picked = new File(getExternalFilesDir(null), "picked_image");
            try {
                byte[] bytes = com.velbetra.refcanvasnative.MainActivity.getBytes(this, uri);
                try (FileOutputStream out = new FileOutputStream(picked)) {
                    out.write(bytes);
                }
                UnityPlayer.UnitySendMessage("NativeNative", "ImagePickerResult", picked.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}

package com.Velbetra.nativenative;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Encodes the image frames of a folder into an MP4 at 30 frames a second, for
 * MainActivity.save_mp4.
 */
public class mp4_encoder {

    /**
     * Frames go in the order of their file names, shorter names first, so "2.png" comes before
     * "10.png". A file that does not decode as an image is skipped. Each frame is scaled to w x h.
     */
    public static void save_mp4(String tmp_frames_root, int w, int h, String path) {
        File[] frames = new File(tmp_frames_root).listFiles();
        Arrays.sort(frames, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byLength = Integer.compare(a.getName().length(), b.getName().length());
                return byLength != 0 ? byLength : a.getName().compareTo(b.getName());
            }
        });
        try {
            AndroidSequenceEncoder encoder = AndroidSequenceEncoder.create30Fps(new File(path));
            for (File frame : frames) {
                Bitmap bitmap = BitmapFactory.decodeFile(frame.getAbsolutePath());
                if (bitmap == null) {
                    continue;
                }
                encoder.encodeImage(Bitmap.createScaledBitmap(bitmap, w, h, true));
            }
            encoder.finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * showTakePhoto stores the callback and starts the camera or the gallery for a result; the answer
 * returns only through handleActivityResult, which the activity must call. A camera result is
 * taken from its "data" extra, and a gallery result is decoded from its URI; both are saved as
 * JPEG in the cache directory and passed to the callback from the latest showTakePhoto.
 */
package com.fentezo.uniapp.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.fentezo.uniapp.ui.UIKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo or picks one from the gallery through the activity, and hands the image over as
 * a JPEG file in the cache dir. The activity passes its results on to handleActivityResult. With
 * compress, a picked image is scaled down.
 */
public class PhotoCameraHelper {
    /**
     * The two request codes let handleActivityResult claim these results and leave every other
     * code to the activity.
     */
    private static final int REQUEST_CAMERA = 0x5101;
    private static final int REQUEST_GALLERY = 0x5102;
    private static final int MAX_SIDE = 1280;

    private final Activity activity;
    private final boolean compress;
    private OnCameraResult onCameraResult;

    public interface OnCameraResult {
        void onResult(File file);
    }

    public PhotoCameraHelper(Activity activity, boolean compress) {
        this.activity = activity;
        this.compress = compress;
    }

    public void showTakePhoto(String title, OnCameraResult result) {
        onCameraResult = result;
        new AlertDialog.Builder(activity).setTitle(title)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens the camera and item 1 the gallery; a capture intent without
                        // an output file returns a small bitmap in the "data" extra.
                        Intent intent = which == 0 ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                        try {
                            activity.startActivityForResult(intent, which == 0 ? REQUEST_CAMERA : REQUEST_GALLERY);
                        } catch (RuntimeException e) {
                            UIKit.showToast(activity, which == 0 ? "无法打开相机" : "无法打开相册");
                        }
                    }
                }).show();
    }

    /**
     * Returns true when the result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return false;
        }
        // A cancelled or empty result is still claimed, but no callback is made.
        if (resultCode != Activity.RESULT_OK || data == null || onCameraResult == null) {
            return true;
        }
        try {
            File file;
            if (requestCode == REQUEST_CAMERA) {
                file = save((Bitmap) data.getExtras().get("data"));
            } else {
                file = save(decode(data.getData()));
            }
            onCameraResult.onResult(file);
        } catch (Exception e) {
            Log.e("PhotoCameraHelper", "image failed", e);
            UIKit.showToast(activity, "图片读取失败");
        }
        return true;
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the image size, without the pixels.
        opts.inJustDecodeBounds = true;
        InputStream in = activity.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, opts);
        in.close();
        opts.inSampleSize = 1;
        // The sample size doubles until the longer side fits: a 4000 × 3000 image with compress
        // goes from 1 to 2 (2000) to 4 (1000), decoding about 1000 × 750; without compress it
        // stays 1.
        while (compress && Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        in = activity.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
        in.close();
        return bitmap;
    }

    private File save(Bitmap bitmap) throws IOException {
        File file = newFile("jpg");
        OutputStream out = new FileOutputStream(file);
        // The image is stored as JPEG at quality 85.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        out.close();
        return file;
    }

    private File newFile(String ext) {
        return new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + "." + ext);
    }
}

package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Profile pictures: scaling, orientation, storage in the app's private folders and base64.
 */
public class ImageHelper {

    /**
     * Scales the picture so that its longer side is at most maxSize, keeping its proportions; a
     * smaller picture is returned as it is.
     */
    public static Bitmap scaleDown(Bitmap image, float maxSize, boolean filter) {
        float ratio = Math.min(maxSize / image.getWidth(), maxSize / image.getHeight());
        if (ratio >= 1) return image;
        int width = Math.max(1, Math.round(ratio * image.getWidth()));
        int height = Math.max(1, Math.round(ratio * image.getHeight()));
        return Bitmap.createScaledBitmap(image, width, height, filter);
    }

    /**
     * Loads a picked picture, turned upright by its EXIF orientation and scaled to maxSize.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri, int maxSize) throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) throw new IOException("not an image: " + uri);
        int degrees = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            int o = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            // no EXIF data: keep the picture as it is
        }
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return scaleDown(bitmap, maxSize, true);
    }

    /**
     * Writes the picture as PNG into the app's private folder dirName; returns that folder's path,
     * or null when writing failed.
     */
    public static String saveToInternalStorage(Context context, Bitmap image, String dirName, String fileName) {
        File dir = context.getDir(dirName, Context.MODE_PRIVATE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            return dir.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Null when the file is missing or no picture. */
    public static Bitmap loadFromInternalStorage(String path, String fileName) {
        File f = new File(path, fileName);
        return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
    }

    public static String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap decodeBase64(String input) {
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}

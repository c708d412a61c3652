/*
 * Camera device stand-in for Robolectric: Robolectric's camera, whose takePicture calls the
 * shutter callback and then the JPEG callback with a real JPEG at the current picture size: the
 * picture file named by the system property camera.picture when it is set, else a plain picture
 * made here.
 */
package com.alreno.fisheyelens.stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowCameraWithPicture extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // The raw callback is ignored and the preview is left running, whereas a real camera also
        // calls the raw callback and stops the preview after taking the picture.
        if (shutter != null) shutter.onShutter();
        if (jpeg != null) jpeg.onPictureTaken(jpegAtPictureSize(), camera);
    }

    private byte[] jpegAtPictureSize() {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap picture;
        String path = System.getProperty("camera.picture");
        if (path != null) {
            picture = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), size.width, size.height, true);
        } else {
            picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(40, 90, 160));
            Paint paint = new Paint();
            paint.setColor(Color.rgb(240, 200, 60));
            new Canvas(picture).drawCircle(size.width / 2f, size.height / 2f, Math.min(size.width, size.height) / 4f, paint);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }
}

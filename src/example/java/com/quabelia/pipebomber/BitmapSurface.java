package com.quabelia.pipebomber;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part of the game surface under Robolectric, whose own surface holder draws nowhere: a
 * SurfaceHolder whose canvas draws into a Bitmap, handed to the callbacks registered on a
 * SurfaceView as the host would when the surface is created.
 */
public class BitmapSurface implements SurfaceHolder {
    private final Bitmap bitmap;
    private final Canvas canvas;

    private BitmapSurface(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    /**
     * Creates a surface the size of the display for a view in the window and, as the host does,
     * hands it to the view's callbacks, destroys it when the view leaves the window and creates it
     * again when the view comes back.
     */
    public static BitmapSurface attach(final SurfaceView view) {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        // The larger display side becomes the width, so the bitmap is landscape whichever way the
        // metrics report it; metrics of 320x480 give a 480x320 bitmap, the size of the game field.
        final BitmapSurface surface = new BitmapSurface(Math.max(width, height), Math.min(width, height));
        // The view is already in the window when this is called, so the callbacks get the surface
        // now and not only on a later attach.
        surface.created(view);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                surface.created(view);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Destruction is announced with this same holder that the callbacks were created
                // with.
                for (Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceDestroyed(surface);
                }
            }
        });
        return surface;
    }

    private void created(SurfaceView view) {
        for (Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(this);
        }
    }

    /** The colour last drawn at a point, read between frames. */
    public int pixel(int x, int y) {
        // The game draws each frame holding this object, so a read here never sees a half-drawn
        // frame.
        synchronized (this) {
            return bitmap.getPixel(x, y);
        }
    }

    /** Writes the last whole frame as a PNG; the game draws each frame holding this object. */
    public void savePng(File file) throws IOException {
        file.getParentFile().mkdirs();
        synchronized (this) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Every lock returns the one canvas without clearing it, so each frame draws over the last and
     * the bitmap always holds the newest drawing.
     */
    @Override public Canvas lockCanvas() { return canvas; }
    @Override public Canvas lockCanvas(Rect dirty) { return canvas; }
    /**
     * Nothing to post: the canvas already draws straight into the bitmap.
     */
    @Override public void unlockCanvasAndPost(Canvas canvas) { }
    /**
     * Callbacks are read from the view's Robolectric holder in attach and created, so nothing is
     * kept here.
     */
    @Override public void addCallback(Callback callback) { }
    @Override public void removeCallback(Callback callback) { }
    @Override public boolean isCreating() { return false; }
    @Override public void setType(int type) { }
    @Override public void setFixedSize(int width, int height) { }
    @Override public void setSizeFromLayout() { }
    @Override public void setFormat(int format) { }
    @Override public void setKeepScreenOn(boolean screenOn) { }
    @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
    @Override public Surface getSurface() { return null; }
}

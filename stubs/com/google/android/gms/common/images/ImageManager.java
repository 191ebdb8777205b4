// Stand-in for Play services' ImageManager.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.*;

import java.io.InputStream;

public class ImageManager {
    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private final Context context;

    private ImageManager(Context context) { this.context = context; }
    public static ImageManager create(Context context) { return new ImageManager(context); }

    public void loadImage(OnImageLoadedListener listener, Uri uri) {
        Drawable drawable = null;
        // Decodes on the calling thread with no cache, unlike Play services, which loads images in
        // the background.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        } catch (Exception e) {
        }
        Drawable loaded = drawable;
        new Handler(Looper.getMainLooper()).post(() -> listener.onImageLoaded(uri, loaded, loaded != null));
    }
}

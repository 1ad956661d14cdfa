/*
 * Loads one request off the UI thread, stores the bitmap in the shared cache, then shows it on the
 * ImageView if the view's tag still equals the request key. A failed decode caches nothing and
 * leaves the placeholder or hidden state as it was.
 */
package com.prisario.music.model.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

final class ImageViewLoadTask extends AsyncTask {
    final ImageManager imageManager;
    private ImageRequest request;
    private ImageView view;

    public ImageViewLoadTask(ImageManager imageManager, ImageRequest request, ImageView view) {
        this.imageManager = imageManager;
        this.request = request;
        this.view = view;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Bitmap bp = BitmapLoader.decode(imageManager.context, request);
        imageManager.bitmapCache.putBitmap(request.toString(), bp);
        return bp;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Bitmap bp = (Bitmap) obj;
        if (bp != null && request.toString().equals(view.getTag())) {
            view.setImageBitmap(bp);
            view.setVisibility(View.VISIBLE);
        }
    }
}

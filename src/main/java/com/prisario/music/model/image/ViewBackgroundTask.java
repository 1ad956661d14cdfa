/*
 * Decodes a blurred skin background off the UI thread, caches it under the request key, and
 * applies it as the view's background. The tag check skips views that were given another request
 * after the load began; for a matching view, a failed decode restores the default background
 * drawable.
 */
package com.prisario.music.model.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import mp3.music.musicproplayer.R;

final class ViewBackgroundTask extends AsyncTask {
    final ImageManager imageManager;
    private ImageRequest request;
    private View view;

    public ViewBackgroundTask(ImageManager imageManager, ImageRequest request, View view) {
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
        if (request.toString().equals(view.getTag())) {

            if (bp != null) {
                view.setBackgroundDrawable(new BitmapDrawable(bp));

            } else {
                view.setBackgroundResource(R.drawable.activity_main_default_background);
            }
        }
    }
}

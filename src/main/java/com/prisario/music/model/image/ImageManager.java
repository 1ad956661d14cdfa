/*
 * Single shared instance that shows album covers and skin backgrounds. It checks BitmapCache first
 * and otherwise shows a placeholder while an async task decodes through BitmapLoader and fills the
 * cache. init must run before any other call, because it sets the context, cache and five-thread
 * pool that the other methods use, and release drops them. Each view is tagged with the request's
 * string key, so a late result is applied only to a view that is still asking for it.
 */
package com.prisario.music.model.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mp3.music.musicproplayer.R;

/**
 * 封面显示器, 可用于显示专辑封面的显示
 */
public final class ImageManager {
    /**
     * Application Context
     */
    Context context;
    /**
     * 缓存器
     */
    BitmapCache bitmapCache;
    private ExecutorService executor;
    /**
     * 内部单例对象instance
     */
    private static ImageManager instance;

    public static ImageManager getInstance() {
        if (instance == null)
            instance = new ImageManager();
        return instance;
    }

    private ImageManager() {
    }

    /**
     * 获取专辑封面
     *
     * @param id
     * @return Bitmap
     */
    public final Bitmap getAlbumArt(int id) {
        // Decodes on the calling thread and bypasses the cache; a missing cover falls back to the
        // default album drawable.
        ImageRequest request = ImageRequest.forAlbum(id, true);
        Bitmap result = BitmapLoader.decode(context, request);
        if (result == null) {
            request = new ImageRequest("drawable");
            request.id = R.drawable.default_album_identify;
            result = BitmapLoader.decode(context, request);
        }
        return result;
    }

    /**
     * 获取专辑模块背景虚拟封面
     *
     * @param id
     * @param view
     */
    public final void displaySkinBackground(int id, View view) {
        ImageRequest request = new ImageRequest("skin");
        request.id = id;

        // The fixed 200x200 size is the window that decodeBlurred cuts from the middle of the
        // cover.
        request.width = 200;
        request.height = 200;
        // 判断缓存
        view.setTag(request.toString());
        Bitmap bp = bitmapCache.getBitmap(request.toString());
        if (bp != null) {
            view.setBackgroundDrawable(new BitmapDrawable(bp));
        } else {
            // The placeholder is set only when the view has no background, so an earlier
            // background stays until the new one arrives.
            if (view.getBackground() == null) {
                Log.i("ActivityBackground", "isNull");
                view.setBackgroundResource(R.drawable.activity_main_default_background);
            }
            // This task runs on AsyncTask's default executor, not on the pool created in init.
            new ViewBackgroundTask(this, request, view).execute();
        }
    }

    public final void init(Context ctx) {
        this.context = ctx;

        this.bitmapCache = new BitmapCache(ctx);
        this.executor = Executors.newFixedThreadPool(5);
    }

    /**
     * 显示专辑封面
     *
     * @param view
     * @param id
     * @param defaultId
     * @param useCache
     */
    public final void displayImage(ImageView view, int id, int defaultId,
                                   boolean useCache) {
        ImageRequest request = ImageRequest.forAlbum(id, useCache);
        displayRequest(view, request, defaultId);
    }

    /**
     * 显示专辑封面
     *
     * @param view
     * @param request
     * @param defaultId
     */
    public final void displayRequest(ImageView view, ImageRequest request, int defaultId) {
        view.setTag(request.toString());
        Bitmap bp = bitmapCache.getBitmap(request.toString());
        if (bp != null) {
            view.setImageBitmap(bp);
            view.setVisibility(View.VISIBLE);
        } else {
            // A defaultId of 0 hides the view until the load task succeeds and makes it visible
            // again.
            if (defaultId == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setImageResource(defaultId);
            }
            ImageViewLoadTask task = new ImageViewLoadTask(this, request, view);
            // Loads run on the five-thread pool, so up to five covers decode at once.
            task.executeOnExecutor(executor);
        }
    }

    /**
     * 清理缓存
     */
    public final void release() {
        // Cache, context and the executor's threads are dropped; init must be called again before
        // reuse.
        bitmapCache.clear();
        // shutdown lets queued loads finish but accepts no new tasks until init creates a new
        // pool.
        executor.shutdown();
        this.context = null;
    }
}

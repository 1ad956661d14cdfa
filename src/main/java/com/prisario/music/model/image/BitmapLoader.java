/*
 * Decodes covers and other images into RGB_565 bitmaps from one of five sources chosen by the
 * request type: drawable resources, the media store's album-art provider, assets, files, or a
 * blurred album-art background. Stream sources share decodeStream, which can subsample toward the
 * requested size after a bounds-only pass. File and asset images may then be rotated and
 * center-cropped, each step drawing into a new bitmap and recycling the old one. Failures are
 * swallowed and yield null, which callers treat as a miss.
 */
package com.prisario.music.model.image;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import com.prisario.music.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.qiujuer.imageblurring.jni.ImageBlur;

public final class BitmapLoader {

    /**
     * Uri，专辑封面路径
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * 获取Exif旋转角度信息
     */
    private static int getExifRotation(String path) {
        // Any orientation other than the three rotations, a missing tag (read as -1) or an
        // unreadable file leaves 0, so the image is used as stored.
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Exception e) {
            // dont do anything on error
        }
        return degree;
    }

    /**
     * 获取封面
     *
     * @param context 上下文
     * @param request 封面请求
     * @return Bitmap, 封面
     */
    public static Bitmap decode(Context context, ImageRequest request) {
        Bitmap result = null;
        // Comparing from the literal means a null or unknown type falls through every branch and
        // returns null.
        if ("drawable".equals(request.type)) {
            // 从Res里获取封面
            result = decodeResource(context, request);
        } else if ("music".equals(request.type)) {
            // 从专辑封面路径获取封面
            result = decodeAlbumArt(context, request);
        } else if ("assets".equals(request.type)) {
            // 从Assets目录获取封面
            result = decodeAsset(context, request);
        } else if ("file".equals(request.type)) {
            // 从SD卡文件目录获取封面
            result = decodeFile(request);
        } else if ("skin".equals(request.type)) {
            // 获取专辑模块背景虚拟封面图片
            result = decodeBlurred(context, request);
        }
        return result;
    }

    /**
     * 居中剪裁封面
     */
    private static Bitmap centerCrop(Bitmap src, float width, float height) {
        // A zero target size returns the source unchanged, so callers that leave width or height
        // at 0 get no crop.
        if (src != null && width != 0 && height != 0) {
            Matrix matrix = new Matrix();
            float scale;
            float dx = 0;
            float dy = 0;
            // 按比例缩放图片
            if (src.getWidth() * height > src.getHeight() * width) {
                scale = height / src.getHeight();
                dx = (width - src.getWidth() * scale) * 0.5f;
            } else {
                scale = width / src.getWidth();
                dy = (height - src.getHeight() * scale) * 0.5f;
            }
            matrix.postScale(scale, scale);
            matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
            // The output always has exactly the target size, and whatever falls outside it is
            // clipped.
            Bitmap result = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(src, matrix, new Paint());
            if (src != null) {
                if (src != result) {
                    // The source is recycled once drawn, so callers must not use the bitmap they
                    // passed in after this returns.
                    src.recycle();
                }
            }
            src = result;
        }
        return src;
    }

    /**
     * 将Bitmap旋转特定的角度
     *
     * @param src    bitmap
     * @param degree 旋转角度
     */
    private static Bitmap rotateBitmap(Bitmap src, int degree) {
        if (src != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degree, (float) (src.getWidth() / 2.0),
                    (float) (src.getHeight() / 2.0));
            float tranX;
            float tranY;
            // After the rotation about the centre the translation moves the image's corner back
            // to the origin of the canvas.
            if (degree == 90) {
                tranX = src.getHeight();
                tranY = 0;
            } else if (degree == 270) {
                tranX = 0;
                tranY = src.getWidth();
            } else {
                tranX = src.getWidth();
                tranY = src.getHeight();
            }
            // Indices 2 and 5 hold the matrix's x and y translation, so subtracting them and
            // adding tranX and tranY sets the final offset exactly. Example: a 200x100 source at
            // 90 degrees first maps (x, y) to (150 - y, x - 50); after the shift it maps to (100 -
            // y, x), filling a 100x200 output.
            float[] values = new float[9];
            matrix.getValues(values);
            matrix.postTranslate(tranX - values[2], tranY - values[5]);
            // The output swaps width and height for 90 and 270 degrees; a 180-degree turn keeps them.
            final Bitmap rotated = Bitmap.createBitmap(degree == 180 ? src.getWidth() : src.getHeight(),
                    degree == 180 ? src.getHeight() : src.getWidth(), Bitmap.Config.RGB_565);
            final Paint paint = new Paint();
            Canvas canvas = new Canvas(rotated);
            canvas.drawBitmap(src, matrix, paint);
            if (src != null) {
                if (src != rotated) {
                    // As in centerCrop, the input bitmap is recycled and must not be reused by the
                    // caller.
                    src.recycle();
                }
            }
            src = rotated;
        }
        return src;
    }

    /**
     * 从SD卡文件目录获取封面
     *
     * @param request
     */
    private static Bitmap decodeFile(ImageRequest request) {
        Bitmap result = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(request.path);
            result = decodeStream(is, request);
            // The Exif rotation and the request's extra quarter turn add up, and a total that is a
            // multiple of 360 skips rotation. Example: Exif 270 plus a rotated request gives 360,
            // so the image is left as decoded.
            int degree = getExifRotation(request.path); // 获取Exif旋转角度信息
            if (request.isRotated())
                degree += 90;
            if (degree % 360 != 0)
                result = rotateBitmap(result, degree); // 旋转Bitmap
            // For a rotated request the crop target takes the height as its width and the width as
            // its height.
            if (request.crop)
                result = centerCrop(result, request.isRotated() ? request.height : request.width,
                        request.isRotated() ? request.width : request.height);
        } catch (IOException e) {
        } finally {
            // The stream is closed whether decoding succeeded or threw, and an IOException leaves
            // result null.
            StreamUtil.close(is);
        }
        return result;
    }

    /**
     * 从输入流获取Bitmap
     *
     * @param is
     */
    private static Bitmap decodeStream(InputStream is, ImageRequest request) throws IOException {
        Bitmap result;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha, which halves memory compared with
        // ARGB_8888 for opaque covers.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        // Subsampling runs only when it is requested and both target sides are non-zero, which
        // also keeps the divisions below from dividing by zero.
        if (request.sample && request.width != 0 && request.height != 0) {
            is = new BufferedInputStream(is);
            // The bounds-only decode consumes the stream, so buffering it with an unlimited mark
            // lets reset rewind to the start for the real decode.
            is.mark(Integer.MAX_VALUE);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.reset();
            float scaleHeight = options.outHeight / (float) request.height;
            float scaleWidth = options.outWidth / (float) request.width;
            // Each ratio is rounded up, and subsampling applies only when both exceed 1, using the
            // larger. Example: a 1000x800 image for a 200x200 request gives ratios 5 and 4, so
            // inSampleSize is 5; a 1000x150 image gives 5 and 1 and stays at full size.
            int scale = (int) Math.ceil(scaleHeight);
            int scaleW = (int) Math.ceil(scaleWidth);
            if (scale > 1 && scaleW > 1)
                options.inSampleSize = scale > scaleW ? scale : scaleW;
            options.inJustDecodeBounds = false;
        }
        // The second decode reads the stream again from the mark set before the bounds pass.
        result = BitmapFactory.decodeStream(is, null, options);
        return result;
    }

    /**
     * 从专辑文件获取封面
     *
     * @param context
     * @param request
     */
    private static Bitmap decodeAlbumArt(Context context, ImageRequest request) {
        AssetFileDescriptor afd = null;
        Bitmap result = null;
        try {
            // 获取Uri
            if (request.id == 0)
                return result;
            Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, request.id);
            afd = context.getContentResolver().openAssetFileDescriptor(uri,
                    "r"); // 读取专辑封面

            BitmapFactory.Options options = new BitmapFactory.Options(); // 创建Bitmap工厂参数对象
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // Applies the same subsampling rule as decodeStream, reading the bounds and the pixels
            // through the album-art file descriptor.
            if (request.sample && request.width != 0 && request.height != 0) { // 按照要求的尺寸缩放Bitmap
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(),
                        null, options);
                float scaleHeight = options.outHeight
                        / (float) request.height;
                float scaleWidth = options.outWidth / (float) request.width;
                int scale = (int) Math.ceil(scaleHeight);
                int scaleW = (int) Math.ceil(scaleWidth);
                if (scale > 1 && scaleW > 1)
                    options.inSampleSize = scale > scaleW ? scale : scaleW;
                options.inJustDecodeBounds = false;
            }
            result = BitmapFactory.decodeFileDescriptor( // 创建缩放后的Bitmap
                    afd.getFileDescriptor(), null, options);
        } catch (Exception e) {
        } finally {
            // The descriptor is closed on every path, including the early return for id 0, where
            // it is still null.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取专辑模块背景虚拟封面图片
     *
     * @param context
     * @param request
     */
    private static Bitmap decodeBlurred(Context context, ImageRequest request) {
        Bitmap result = null;
        try {
            result = decodeAlbumArt(context, request); // 获取原始专辑封面
            if (result != null) {
                // Takes a window of at most the requested size from the middle of the cover.
                // Example: 500x500 art with a 200x200 request crops from (150, 150); 150x150 art
                // gives cropX = -25, which is clamped to 0, and the crop keeps the full 150-pixel
                // width.
                int cropX = (result.getWidth() - request.width) / 2; // 剪裁原始封面
                int cropY = (result.getHeight() - request.height) / 2;
                Bitmap cropped = Bitmap.createBitmap(result, Math.max(cropX, 0),
                        Math.max(cropY, 0),
                        Math.min(result.getWidth(), request.width),
                        Math.min(result.getHeight(), request.height));
                if (result != null) {
                    if (result != cropped) {
                        result.recycle();
                    }
                }
                // Each intermediate bitmap is recycled unless the crop or blur returned that same
                // object, so only the blurred result survives.
                result = ImageBlur.blur(cropped); // 将原始封面Bitmap模糊化
                if (cropped != null && cropped != result) {
                    cropped.recycle();
                }
            }
        } catch (Exception e) {
            // Any exception during the crop or blur discards the partial result and yields null.
            result = null;
        }
        return result;
    }

    /**
     * 从Assets目录获取封面
     *
     * @param context
     * @param request
     */
    private static Bitmap decodeAsset(Context context, ImageRequest request) {
        Bitmap result = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(request.path);
            result = decodeStream(is, request);
            // Assets get no Exif lookup; only the request's rotation flag turns them a quarter
            // turn.
            if (request.isRotated())
                result = rotateBitmap(result, 90);
            if (request.crop)
                result = centerCrop(result, request.isRotated() ? request.height : request.width,
                        request.isRotated() ? request.width : request.height);
        } catch (IOException e) {
        } finally {
            StreamUtil.close(is);
        }
        return result;
    }

    /**
     * 从Res里获取封面
     *
     * @param context
     * @param request
     */
    private static Bitmap decodeResource(Context context, ImageRequest request) {
        Bitmap result = null;
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(request.id);
            result = decodeStream(is, request);
        } catch (Exception e) {
        } finally {
            StreamUtil.close(is);
        }
        return result;
    }
}

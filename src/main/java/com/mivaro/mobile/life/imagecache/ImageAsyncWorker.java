/*
 * Loads images into ImageViews in the background through three tiers: a memory cache, a file cache
 * and an HTTP download. loadImage serves a memory hit at once; on a miss it puts a placeholder
 * drawable on the view that weakly holds the worker task, so a later call on the same view can
 * find that task and either keep it or cancel it. The task checks memory, then file, then network,
 * writes downloads into both caches, and sets the bitmap only if the view still shows that same
 * task's placeholder. A loading bitmap must be set through setLoadingImage before any miss reaches
 * createAsyncDrawable.
 */
package com.mivaro.mobile.life.imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageAsyncWorker {

    protected Context mContext;
    private final ImageMemoryCache mImageMemoryCache;
    private final ImageFileCache mImageFileCache;
    /**
     * Null until setLoadingImage is called; createAsyncDrawable calls getNinePatchChunk on it.
     */
    private Bitmap mLoadingBitmap;  //用于显示图片加载中

    /**
     * 提供给外部调用实例化
     *
     * @param context
     */
    public ImageAsyncWorker(Context context) {
        // Only the application context is kept, never the context passed in.
        mContext = context.getApplicationContext();
        mImageFileCache = new ImageFileCache();
        mImageMemoryCache = new ImageMemoryCache(mContext);
    }

    /**
     * 外部调用，加载图
     *
     * @param data      :String     image_path
     * @param imageView :ImageView
     */
    public void loadImage(Object data, ImageView imageView) {
        //如果内存中有图片，加载出来返回
        Bitmap bitmap = mImageMemoryCache.getBitmapFromCache(String
                .valueOf(data));
        if (bitmap != null) {
            // Replacing the drawable also detaches any earlier task: its getAttachedImageView no
            // longer finds itself on the view, so that task cannot overwrite this bitmap.
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(data, imageView)) {	//如果相同则不下载、否者、如果是不同则取消线程、重新下载
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            final Drawable asyncDrawable = createAsyncDrawable(imageView,
                    mLoadingBitmap, task);
            // The placeholder goes on before execute so the task's getAttachedImageView already
            // finds itself on the view when the background work starts.
            imageView.setImageDrawable(asyncDrawable);
            task.execute(data);
        }
    }

    private Drawable createAsyncDrawable(ImageView imageView, Bitmap bitmap,
                                         BitmapWorkerTask task) {
        final byte[] chunk = bitmap.getNinePatchChunk();
        // Plain bitmaps carry no nine-patch chunk and take the BitmapDrawable branch; a valid
        // chunk gives a stretchable NinePatchDrawable.
        if (NinePatch.isNinePatchChunk(chunk)) {
            return new AsyncNinePatchDrawable(imageView.getResources(), bitmap,
                    chunk, task);
        } else {
            return new AsyncBitmapDrawable(imageView.getResources(), bitmap,
                    task);
        }
    }

    /**
     * 取消正在下载潜在的imageview加载任务。
     *
     * @param data
     * @param imageView
     * @return false：imageViews已更新，ture：没有取消或取消现有的任务
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            // url is filled only inside doInBackground, so a task that has not started yet reads
            // null here and is cancelled. url is a String, so it equals data only when data is
            // that same String.
            final Object bitmapData = bitmapWorkerTask.url;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same image is already loading for this view; the caller starts nothing new.
                return false;
            }
        }
        return true;
    }

    /**
     * 获得加载位图的异步任务图像视图相关联。
     *
     * @param imageView
     * @return 检索到一个任何相关的任务，或null。
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            // Only placeholders made by loadImage implement AsyncDrawable; any other drawable
            // means no task is bound.
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                // May be null once the weakly held task has been collected.
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * 包含一个位图尚未完成的Drawable
     */
    interface AsyncDrawable {
        /**
         * 指向AsyncTask
         *
         * @return
         */
        BitmapWorkerTask getBitmapWorkerTask();
    }

    /**
     * 异步下载图片
     */
    private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
        private String url;
        /**
         * Held weakly so a pending task does not keep the view alive.
         */
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap bitmap = null;
            // Set on the background thread; cancelPotentialWork reads it from the caller's thread
            // to decide on cancelling.
            url = String.valueOf(params[0]);
            // 首先检查内存缓存是否有图片
            if (mImageMemoryCache != null && !isCancelled()
                    && getAttachedImageView() != null) {
                bitmap = mImageMemoryCache.getBitmapFromCache(url);
            }

            // 如果内存中没有图片，去文件缓存找
            if (bitmap == null && !isCancelled()
                    && getAttachedImageView() != null) {
                bitmap = mImageFileCache.getImage(url);
            } else {
                // This branch runs on a memory hit, re-adding that bitmap, and also whenever the
                // task was cancelled or detached, with bitmap still null.
                mImageMemoryCache.addBitmapToCache(url, bitmap);
            }

            // 如果本地找不到，根据url去联网找
            if (bitmap == null && getAttachedImageView() != null) {
                bitmap = ImageGetFromHttp
                        .downloadBitmap(getAttachedImageView().getContext().getApplicationContext(), url);
                if (bitmap != null) {
                    // Writing to both tiers lets the next load of this url stop at the memory or
                    // file stage.
                    mImageFileCache.saveBitmap(bitmap, url);
                    mImageMemoryCache.addBitmapToCache(url, bitmap);
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = getAttachedImageView();
            // Checked again on the UI thread, since the view may have been given another image
            // while the download ran.
            if (!isCancelled() && bitmap != null && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        private ImageView getAttachedImageView() {
            // Returns the view only if it is still alive and its drawable still points back at
            // this task; otherwise null, which stops every later stage.
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

            if (this == bitmapWorkerTask) {
                return imageView;
            }

            return null;
        }

    }

    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = bitmap;
    }

    public void setLoadingImage(int resId) {
        // Decoded once here and reused as the placeholder for every later miss.
        mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                resId);
    }

    /**
     * 持有加载任务的BitmapDrawable
     */
    private static class AsyncBitmapDrawable extends BitmapDrawable implements
            AsyncDrawable {
        /**
         * Weak, so the placeholder does not keep a finished task reachable.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncBitmapDrawable(Resources res, Bitmap bitmap,
                                   BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
                    bitmapWorkerTask);
        }

        @Override
        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    private static class AsyncNinePatchDrawable extends NinePatchDrawable
            implements AsyncDrawable {

        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncNinePatchDrawable(Resources res, Bitmap bitmap,
                                      byte[] chunk, BitmapWorkerTask bitmapWorkerTask) {
            // Empty padding rectangle and no name for the nine-patch.
            super(res, bitmap, chunk, new Rect(), null);

            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
                    bitmapWorkerTask);
        }

        @Override
        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }

    }

}

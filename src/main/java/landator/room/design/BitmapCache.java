package landator.room.design;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's photos, decoded from the assets off the main thread and kept in memory, so a photo
 * shown again in a grid or a viewer is not decoded again.
 */
public final class BitmapCache {
    private static BitmapCache instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> drawables;
    /**
     * One thread, so assets are decoded one at a time in request order.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    /**
     * Cache puts and callbacks run on this main-thread handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BitmapCache(Context context) {
        this.context = context;
        // An eighth of the heap, counted in kilobytes.
        int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        this.drawables = new LruCache<String, BitmapDrawable>(maxKilobytes) {
            @Override
            protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                // Kilobytes to match the limit: a 1000x800 ARGB_8888 bitmap is 3,200,000 bytes,
                // counted as 3125. A bitmap under 1 KB counts as 0.
                return drawable.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * One cache per application.
     */
    public static synchronized BitmapCache getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // A call with a different application context gets a new, empty cache.
        if (instance == null || instance.context != applicationContext) {
            instance = new BitmapCache(applicationContext);
        }
        return instance;
    }

    /**
     * Returns the cached image of the asset at once. Otherwise returns null and decodes the asset
     * in the background; the image is then cached and handed to the callback on the main thread.
     */
    public BitmapDrawable getDrawable(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable cached = drawables.get(assetPath);
        if (cached != null) {
            return cached;
        }
        // Two requests for one asset before it is cached both decode it; the main-thread step
        // keeps the first.
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode(assetPath);
                // A failed decode never calls the callback.
                if (bitmap == null) {
                    return;
                }
                final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A photo asked for again while it was decoding keeps its first image.
                        BitmapDrawable cached = drawables.get(assetPath);
                        if (cached == null) {
                            cached = drawable;
                            drawables.put(assetPath, cached);
                        }
                        callback.onImageLoaded(cached);
                    }
                });
            }
        });
        return null;
    }

    private Bitmap decode(String assetPath) {
        try {
            InputStream input = context.getAssets().open(assetPath);
            try {
                // decodeStream returns null for data it cannot decode, which is handled like a
                // read error.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

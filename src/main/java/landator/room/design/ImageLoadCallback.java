package landator.room.design;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded image into the view that asked for it. The view's tag holds the asset path it
 * waits for; once a recycled view is bound to another photo, the tag no longer matches and the
 * late image is dropped.
 */
public class ImageLoadCallback {
    private final ImageView imageView;
    private final String assetPath;

    public ImageLoadCallback(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        // Compared from the stored path, so a null tag never matches and never throws.
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // A cleared tag marks the view as filled, so any later callback for it does nothing.
            imageView.setTag(null);
        }
    }
}

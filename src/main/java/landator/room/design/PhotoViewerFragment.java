/*
 * Builds one pager page from the arguments newInstance stores: title and caption text, a photo
 * fetched through a shared bitmap cache, and a caption block whose visibility comes from the
 * arguments at first and from saved state after a restore. When the cache returns the image at
 * once it is shown directly; otherwise the photo view's tag holds the asset path, so an
 * ImageLoadCallback fills it later only if that tag still matches. setCaptionVisible may run
 * before the view exists; the flag is then kept and applied when onCreateView builds the layout.
 */
package landator.room.design;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a viewer: the photo, and its title and caption while captions are visible. A long
 * press on the photo opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    /**
     * This key is used both as an argument key in newInstance and as the saved-state key, so
     * onCreate reads whichever bundle it gets with the same lookup.
     */
    private static final String STATE_CAPTION_VISIBLE = "captionVisible";

    private BitmapCache bitmapCache;
    private boolean captionVisible;
    private View captionLayout;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, BitmapCache bitmapCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(STATE_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        // The cache is kept in a plain field, not in the arguments, so a fragment the system
        // recreates arrives without it and onCreate falls back to the shared instance.
        fragment.bitmapCache = bitmapCache;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page restored by the pager keeps the caption state it had when it was saved.
        Bundle state = (savedInstanceState != null) ? savedInstanceState : getArguments();
        // Defaults to true, so a bundle without the key shows captions.
        captionVisible = state.getBoolean(STATE_CAPTION_VISIBLE, true);
        if (bitmapCache == null) {
            bitmapCache = BitmapCache.getInstance(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionLayout = view.findViewById(R.id.caption_layout);
        // Applies the stored flag without animation, including a value set by a call made before
        // this view existed.
        setCaptionVisible(captionVisible, false);

        ImageView photo = view.findViewById(R.id.photo);
        getActivity().registerForContextMenu(photo);
        String assetPath = args.getString(ARG_ASSET_PATH);
        // The tag is set before the fetch so that a callback arriving later finds the path it
        // expects.
        photo.setTag(assetPath);
        BitmapDrawable drawable = bitmapCache.getDrawable(assetPath, new ImageLoadCallback(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // Clearing the tag on an immediate hit makes any later callback for this view fail its
            // tag check, so the drawable is not set twice.
            photo.setTag(null);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_CAPTION_VISIBLE, captionVisible);
    }

    /**
     * Shows or hides the title and caption; with animate, showing them fades them in.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        captionVisible = visible;
        // Before onCreateView, or when the page has no view, only the flag is stored.
        if (captionLayout == null) {
            return;
        }
        captionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Only showing fades in; hiding takes effect immediately.
        if (animate && visible) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(300);
            captionLayout.startAnimation(fade);
        }
    }
}

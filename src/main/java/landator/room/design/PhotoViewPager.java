package landator.room.design;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewers' pager, inflated from photo_main.
 */
public class PhotoViewPager extends ViewPager {
    /** A page view of the pager's; the viewers clear it whenever another page is selected. */
    public View activeView;

    /**
     * Layout inflation calls this two-argument constructor; inflating photo_main needs it.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Insets every grid item by the same pixel count on all four sides, taken from one
 * density-independent pixel on the current display.
 */
package landator.room.design;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * A thin gap around every thumbnail of a gallery's grid.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GridSpacingDecoration(Context context) {
        // The cast truncates the converted value: at density 2.0 the gap is 2 px, at 0.75 it is 0.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        // Neighbouring items each add their own inset, so two thumbnails sit twice the spacing
        // apart but only once the spacing from the grid's edge.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}

/*
 * Stand-in for GridLayoutManager of the Android support library (recyclerview-v7), which no
 * package registry serves: lays a RecyclerView out in spanCount columns.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // No check that spanCount is at least 1, unlike recyclerview-v7, which throws
        // IllegalArgumentException.
        this.spanCount = spanCount;
    }

    @Override
    int getSpanCount() {
        return spanCount;
    }
}

/*
 * Stand-in for LinearLayoutManager of the Android support library (recyclerview-v7), which no
 * package registry serves: lays a RecyclerView out as a single-column list.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Empty body: unlike recyclerview-v7, no orientation is kept; items always stack in one
     * column.
     */
    public LinearLayoutManager(Context context) {
    }

    @Override
    int getSpanCount() {
        return 1;
    }
}

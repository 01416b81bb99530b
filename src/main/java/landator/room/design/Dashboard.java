/*
 * Builds a plain ListView in code as the screen's content, fills it with gallery titles read from
 * string resources, and on a tap launches the gallery activity at the same index. It sits at the
 * top of navigation: it reports no parent classes and no reachable parent, so onCreate never
 * enables the home arrow.
 */
package landator.room.design;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher screen: lists the six galleries and opens the one tapped.
 */
public class Dashboard extends AndromoActivity implements AdapterView.OnItemClickListener {
    /**
     * Parallel to GALLERY_TITLES: index i of each must name the same gallery, because onItemClick
     * maps the tapped row through this array.
     */
    private static final Class<?>[] GALLERY_CLASSES = {
            Gallery84305.class, Gallery84306.class, Gallery84307.class,
            Gallery84308.class, Gallery84309.class, Gallery84310.class
    };
    private static final int[] GALLERY_TITLES = {
            R.string.Gallery84305_activity_title, R.string.Gallery84306_activity_title,
            R.string.Gallery84307_activity_title, R.string.Gallery84308_activity_title,
            R.string.Gallery84309_activity_title, R.string.Gallery84310_activity_title
    };

    private ListView galleryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first: AndromoActivity.onCreate calls the setContentView() hook, which creates
        // the galleryList used below.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);

        String[] titles = new String[GALLERY_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(GALLERY_TITLES[i]);
        }
        galleryList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        galleryList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the row index, which equals the title index, so row 0 opens Gallery84305.
        ActivityLauncher.launch(this, new Intent(this, GALLERY_CLASSES[position]));
    }

    @Override
    protected void setContentView() {
        galleryList = new ListView(this);
        setContentView(galleryList);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }
}

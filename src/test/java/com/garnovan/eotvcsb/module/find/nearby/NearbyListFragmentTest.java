/*
 * Searches for a single character and checks NearbyListFragment's paging and row taps. The first
 * page holds at least two rows, and loadMore brings the total to three. Row 0 is a user whose tap
 * opens OthersHomeActivity and stores user id 1001 under othersHome_userId. Row 1 is a host whose
 * tap opens AnchorInfoActivity and shows an empty time text.
 */
package com.garnovan.eotvcsb.module.find.nearby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.module.calling.activity.AnchorInfoActivity;
import com.garnovan.eotvcsb.module.find.activity.SearchActivity;
import com.garnovan.eotvcsb.module.user.activity.OthersHomeActivity;

import frame.prefs.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NearbyListFragmentTest extends AppTest {

    /** A search for "小" pages in two at a time (users and a host); rows open the user's home or the host's page. */
    @Test
    public void pagesSearchResultsAndOpensRows() throws Exception {
        register(1);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.find_search_searchpage_et)).setText("小");
        activity.findViewById(R.id.find_search_searchpage_confirm_ly).performClick();
        // The search adds the results fragment asynchronously, so the looper is idled before the
        // fragment is looked up.
        idle();
        NearbyListFragment fragment = (NearbyListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.find_search_listview_rl);
        ListAdapter adapter = fragment.getAdapter();
        waitUntil(() -> adapter.getCount() >= 2);
        // loadMore is called directly instead of by scrolling, and it has to add exactly one more
        // row.
        fragment.loadMore();
        waitUntil(() -> adapter.getCount() == 3);

        View userRow = adapter.getView(0, null, null);
        assertEquals("小雨", ((TextView) userRow.findViewById(R.id.nearby_listitem_name_text)).getText().toString());
        userRow.findViewById(R.id.nearby_list_item_ll).performClick();
        assertEquals(OthersHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1001L, PrefUtils.getLong("othersHome_userId").longValue());

        // The user row is passed back as the convertView, so binding the host row has to overwrite
        // every field it reuses; the time text, for example, has to be emptied.
        View hostRow = adapter.getView(1, userRow, null);
        assertEquals("小鹿", ((TextView) hostRow.findViewById(R.id.nearby_listitem_name_text)).getText().toString());
        assertEquals("", ((TextView) hostRow.findViewById(R.id.nearby_listitem_time_text)).getText().toString());
        hostRow.findViewById(R.id.nearby_list_item_ll).performClick();
        assertEquals(AnchorInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

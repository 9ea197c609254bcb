/*
 * Opens the nearby screen, switches to the weekly ranking by clicking its radio button, and
 * inflates the list's first item, the header, to read its text views. It checks the champion's
 * name and spend, the runner-up's name, and that the third slot shows its empty view.
 */
package com.garnovan.eotvcsb.module.freshfeel.nearby2;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.module.freshfeel.NearbyAppTest;
import com.garnovan.eotvcsb.module.freshfeel.activity.NearbyActivity;

import org.junit.Test;

public class RankingFragmentTest extends NearbyAppTest {

    /** The ranking tab lists the week's top spenders from the server in its header. */
    @Test
    public void listsTheWeeksRanking() throws Exception {
        NearbyActivity activity = openWithTabs(1);
        activity.findViewById(R.id.nearby_main_weeklist_rb).performClick();
        ListView list = (ListView) activity.findViewById(R.id.yh_nearby_week_list);
        // One item means the header alone; the ranking fills only two places, so the third place's
        // empty text is visible.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View head = list.getAdapter().getView(0, null, list);
        assertEquals("大海", ((TextView) head.findViewById(R.id.yh_nearby_week_rank_champion_tv)).getText().toString());
        assertEquals("消费5600元", ((TextView) head.findViewById(R.id.yh_nearby_week_rank_champion_money_tv)).getText().toString());
        assertEquals("林木", ((TextView) head.findViewById(R.id.yh_nearby_week_rank_second_tv)).getText().toString());
        assertEquals(View.VISIBLE, head.findViewById(R.id.yh_nearby_week_rank_third_empty_tv).getVisibility());
    }
}

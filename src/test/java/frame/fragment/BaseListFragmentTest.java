/*
 * Tests BaseListFragment's paging against a TestServer. NumberListFragment requests numbers.do
 * with an 'after' field and turns each JSON reply into a PageList, and NumberAdapter holds the
 * loaded numbers. The test checks that each next request carries the key of the last loaded item,
 * and that no request goes out once a page says hasMore is false.
 */
package frame.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.Callable;

import frame.TestServer;
import frame.base.BaseListAdapter;
import frame.base.FrameActivity;
import frame.base.bean.PageList;
import frame.net.http.HttpRequest;
import frame.net.http.HttpResponse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseListFragmentTest {

    public static class HostActivity extends FrameActivity {
    }

    /**
     * getKey turns an item into the string sent as 'after' for the next page. The test expects the
     * first request to carry getDefaultKey's "0", since only after=0 yields the items 1 and 2.
     */
    static class NumberAdapter extends BaseListAdapter<Long> {
        NumberAdapter(Context context) {
            super(context, new PageList<Long>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a fresh TextView for every row and ignores convertView.
            TextView v = new TextView(context);
            v.setText(String.valueOf(getDataItem(position)));
            return v;
        }

        @Override
        public String getCacheKey() {
            return null;
        }

        @Override
        public String getKey(Long item) {
            return String.valueOf(item);
        }

        @Override
        public String getDefaultKey() {
            return "0";
        }
    }

    public static class NumberListFragment extends BaseListFragment<Long> {
        /**
         * Fragments need a public no-argument constructor so the system can re-create them; the
         * test itself uses the adapter constructor.
         */
        public NumberListFragment() {
        }

        NumberListFragment(NumberAdapter adapter) {
            super(adapter);
        }

        @Override
        public HttpRequest createRequest(String postFlag) {
            return new HttpRequest("numbers.do").put("after", postFlag);
        }

        @Override
        public PageList<Long> parseResponse(HttpResponse response) {
            PageList<Long> page = new PageList<Long>();
            JSONArray list = response.getJson().optJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                // optLong gives 0 for an entry that is not a number.
                page.getList().add(list.optLong(i));
            }
            // optBoolean gives false when hasMore is missing, so such a reply ends the paging.
            page.setHasMore(response.getJson().optBoolean("hasMore"));
            return page;
        }

        @Override
        public int getListViewId() {
            return R.id.nearby_lv;
        }

        @Override
        public int getEmptyTextId() {
            return R.id.nearby_lv_nullTx;
        }

        @Override
        public int getLayoutId() {
            return R.layout.yh_nearby_listview;
        }
    }

    /** Pages of two: after=0 gives 1,2 (more follow), after=2 gives 3,4 (last page). */
    @Test
    public void pagesOnFromTheLastItemUntilTheServerSaysNoMore() throws Exception {
        final TestServer server = new TestServer(new TestServer.Replier() {
            @Override
            public String reply(String path, Map<String, String> form) {
                // Trace: after=0 answers list [1,2] with hasMore true; after=2 answers [3,4] with
                // hasMore false.
                long after = Long.parseLong(form.get("after"));
                try {
                    return new JSONObject().put("ret", 0)
                            .put("list", new JSONArray().put(after + 1).put(after + 2))
                            .put("hasMore", after == 0).toString();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }).pointAppHere();
        try {
            HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
            final NumberAdapter adapter = new NumberAdapter(activity);
            NumberListFragment fragment = new NumberListFragment(adapter);
            // commitNow attaches the fragment at once. The test then expects it to request the
            // first page on its own, since nothing else sends a request before the wait.
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            TestServer.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return adapter.getCount() >= 2;
                }
            });
            // Sends after=2, the key of the last item, and waits for items 3 and 4.
            fragment.loadMore();
            TestServer.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return adapter.getCount() == 4;
                }
            });
            // The last page said hasMore false, so this call must send no request. Idling,
            // sleeping 100 ms and idling again gives any stray request time to reach the server
            // before the count of two forms is checked.
            fragment.loadMore();
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            assertEquals("[1, 2, 3, 4]", adapter.getPageList().getList().toString());
            assertFalse(adapter.getPageList().hasMore());
            assertEquals(2, server.forms.size());
            assertEquals("2", server.forms.get(1).get("after"));
        } finally {
            server.stop();
        }
    }
}

package frame.base;

import android.content.Context;
import android.widget.BaseAdapter;

import frame.base.bean.PageList;

/**
 * A list adapter over a {@link PageList}. Subclasses draw the rows and name each item's paging key
 * ({@link #getKey}: the marker a BaseListFragment sends for the page after that item) and the key
 * of the first page ({@link #getDefaultKey}).
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    private final PageList<T> pageList;

    public BaseListAdapter(Context context, PageList<T> pageList) {
        this.context = context;
        this.pageList = pageList == null ? new PageList<T>() : pageList;
    }

    public PageList<T> getPageList() {
        return pageList;
    }

    public T getDataItem(int position) {
        return pageList.get(position);
    }

    @Override
    public int getCount() {
        return pageList.getCount();
    }

    @Override
    public Object getItem(int position) {
        return getDataItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public abstract String getCacheKey();

    public abstract String getKey(T item);

    public abstract String getDefaultKey();
}

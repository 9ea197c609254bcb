package frame.base.bean;

import java.io.Serializable;
import java.util.Vector;

/**
 * One or more pages of a list reply: the items, the server's "next page" marker and whether more
 * pages follow. {@link #appendPage} adds a later page to this one.
 */
public class PageList<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The key this list is cached under, if any. */
    public String cacheKey;

    private final Vector<T> list = new Vector<T>();
    private String nextPage;
    private boolean hasMore;

    /** The live list of items. */
    public Vector<T> getList() {
        return list;
    }

    public int getCount() {
        return list.size();
    }

    public int size() {
        return list.size();
    }

    public T get(int index) {
        return list.get(index);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    /** Adds the page's items after these, and takes over its next-page marker and more flag. */
    public void appendPage(PageList<? extends T> page) {
        if (page == null) {
            return;
        }
        list.addAll(page.getList());
        nextPage = page.getNextPage();
        hasMore = page.hasMore();
    }
}

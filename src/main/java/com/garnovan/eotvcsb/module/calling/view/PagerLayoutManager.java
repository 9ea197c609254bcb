/*
 * A LinearLayoutManager that snaps one item per page through a PagerSnapHelper. It turns
 * scroll-state changes and child attach and detach events into CallActionListener callbacks. The
 * snap helper and the child listener are hooked up when the manager is attached to a
 * RecyclerView's window. The scroll methods record the latest delta, which the detach callback
 * later reads to tell forward movement from backward.
 */
package com.garnovan.eotvcsb.module.calling.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.View;

/**
 * Reports page changes and child view events to a CallActionListener, mostly only when the orientation is
 * VERTICAL.
 */
public class PagerLayoutManager extends LinearLayoutManager{
    private PagerSnapHelper snapHelper;
    private int scrollDelta;
    private int currentPosition = 0;
    public PagerLayoutManager(Context context, int orientation) {
        super(context, orientation,false );
        init();
    }

    public PagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        init();
    }

    private void init() {
        snapHelper = new PagerSnapHelper();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Attaching the helper makes each drag or fling settle on a single item, which
        // findSnapView then returns.
        snapHelper.attachToRecyclerView(view);
        recyclerView = view;
        recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler,state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        switch (state){
            case RecyclerView.SCROLL_STATE_SETTLING:
                View settlingView = snapHelper.findSnapView(this);
                if (settlingView != null) {
                    getPosition(settlingView);
                }
                break;

            // Only the idle state reports a page to the listener, and only when the orientation is
            // VERTICAL. The flag is true when position equals getItemCount() - 1.
            case RecyclerView.SCROLL_STATE_IDLE:
                View idleView = snapHelper.findSnapView(this);
                if (idleView != null) {
                   // currentPosition follows the reported page, so it changes only when a listener
                   // is set and the orientation is vertical. For example, with five items,
                   // settling on index 4 reports true and index 2 reports false.
                   int position = getPosition(idleView);
                    if (pageChangeListener != null) {
                        if (getOrientation() == VERTICAL) {
                            currentPosition = position;
                            pageChangeListener.onPageSelected(position, position == getItemCount() - 1, idleView);
                        }
                    }
                }
                break;

            case RecyclerView.SCROLL_STATE_DRAGGING:
                View dragView = snapHelper.findSnapView(this);
                if (dragView != null) {
                    getPosition(dragView);
                }
                break;

        }
    }

    /**
     * This sets the starting position only; the next reported idle page overwrites it.
     */
    public void setInitPosition(int position){
       this.currentPosition = position;
    }

    private boolean scrollEnabled = true;

    public void setScrollEnabled(boolean enabled){
       this.scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
       // Disabling scrolling blocks only vertical scrolling. canScrollHorizontally is not
       // overridden, so a horizontal pager still scrolls.
       return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
       // The latest requested delta is kept so the detach callback can tell the scroll direction.
       scrollDelta = dx;
       return super.scrollHorizontallyBy(dx,recycler,state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
       // In a layout that is not reversed, a positive dy moves toward later items.
       scrollDelta = dy;
       return super.scrollVerticallyBy(dy, recycler,state);
    }

    /**
     * The attach callback reports only in a VERTICAL pager, while detach always reports.
     */
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
           if (pageChangeListener != null) {
               if (getOrientation() == VERTICAL) {
                   pageChangeListener.onPageAttached(view);
               }
           }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
          // A delta of zero, before any scroll has happened, also counts as forward and reports
          // true. After scrollVerticallyBy(-30), a detached child is reported with false, together
          // with its adapter position.
          if (scrollDelta >= 0) {
              if (pageChangeListener != null) {
                  pageChangeListener.onPageDetached(true,getPosition(view),view);
              }

          }else {
              if (pageChangeListener != null) {
                  pageChangeListener.onPageDetached(false,getPosition(view),view);
              }
          }

        }
    };

    private RecyclerView recyclerView;
    private CallActionListener pageChangeListener;
    /**
     * The listener can be set after attachment, because every callback reads this field and does
     * nothing while it is null.
     */
    public void setPageChangeListener(CallActionListener listener){
        this.pageChangeListener = listener;
    }
}

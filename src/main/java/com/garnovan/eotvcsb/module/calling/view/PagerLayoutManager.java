package com.garnovan.eotvcsb.module.calling.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ah;
import android.view.View;

/**
 * Reports page changes and child view events to a CallActionListener, mostly only when w() returns
 * VERTICAL.
 */
public class PagerLayoutManager extends LinearLayoutManager{
    private ah snapHelper;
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
        snapHelper = new ah();
    }

    @Override
    public void d(RecyclerView view) {
        super.d(view);
        snapHelper.a(view);
        recyclerView = view;
        recyclerView.a(scrollListener);
    }

    @Override
    public void c(RecyclerView.n recycler, RecyclerView.r state) {
        super.c(recycler,state);
    }

    @Override
    public void l(int state) {
        switch (state){
            case RecyclerView.SCROLL_STATE_SETTLING:
                View settlingView = snapHelper.a(this);
                if (settlingView != null) {
                    d(settlingView);
                }
                break;

            // Only the idle state reports a page to the listener, and only when w() returns
            // VERTICAL. The flag is true when position equals G() - 1.
            case RecyclerView.SCROLL_STATE_IDLE:
                View idleView = snapHelper.a(this);
                if (idleView != null) {
                   int position = d(idleView);
                    if (pageChangeListener != null) {
                        if (w() == VERTICAL) {
                            currentPosition = position;
                            pageChangeListener.onAnchorAction(position, position == G() - 1, idleView);
                        }
                    }
                }
                break;

            case RecyclerView.SCROLL_STATE_DRAGGING:
                View dragView = snapHelper.a(this);
                if (dragView != null) {
                    d(dragView);
                }
                break;

        }
    }

    public void setCurrentPosition(int position){
       this.currentPosition = position;
    }

    @Override
    public int b(int dx, RecyclerView.n recycler, RecyclerView.r state) {
       // The latest requested delta is kept so callback b can tell the scroll direction.
       scrollDelta = dx;
       return super.b(dx,recycler,state);
    }

    @Override
    public int a(int dy, RecyclerView.n recycler, RecyclerView.r state) {
       scrollDelta = dy;
       return super.a(dy, recycler,state);
    }

    /**
     * Callback a reports only when w() returns VERTICAL, while b reports in either orientation.
     */
    private RecyclerView.i scrollListener = new RecyclerView.i() {
        @Override
        public void a(View view) {
           if (pageChangeListener != null) {
               if (w() == VERTICAL) {
                   pageChangeListener.onViewAction(view);
               }
           }
        }

        @Override
        public void b(View view) {
          // A delta of zero counts as forward and reports true. Only a negative delta reports
          // false.
          if (scrollDelta >= 0) {
              if (pageChangeListener != null) {
                  pageChangeListener.onStateAction(true,d(view),view);
              }

          }else {
              if (pageChangeListener != null) {
                  pageChangeListener.onStateAction(false,d(view),view);
              }
          }

        }
    };

    private RecyclerView recyclerView;
    private CallActionListener pageChangeListener;
    /**
     * May be null, because every callback checks it first.
     */
    public void setPageChangeListener(CallActionListener listener){
        this.pageChangeListener = listener;
    }
}

/*
 * Stand-in for the DragSortListView library (not served by a registry): a ListView on which a
 * touch that goes down on one row and comes up on another tells the listener a(from, to). The
 * listener reorders its data and notifies its adapter.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DragSortListView extends ListView {
    private i listener;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(i listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int row = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragFrom = row;
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null && dragFrom != INVALID_POSITION && row != INVALID_POSITION && row != dragFrom) {
                    int from = dragFrom;
                    dragFrom = INVALID_POSITION;
                    listener.a(from, row);
                    return true;
                }
                dragFrom = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(event);
    }
}

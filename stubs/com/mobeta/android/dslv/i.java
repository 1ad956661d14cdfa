/*
 * Stand-in for the drop listener of the DragSortListView library (not served by a registry):
 * told which row was dragged onto which.
 */
package com.mobeta.android.dslv;

public interface i {
    void a(int from, int to);
}

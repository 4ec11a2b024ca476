/*
 * A photo list view that can also be told to refresh.
 */
package me.velvofen.presenter;

public interface PhotoListRefreshView extends PhotoListView {
    void refresh();
}

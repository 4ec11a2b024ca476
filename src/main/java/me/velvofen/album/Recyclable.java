package me.velvofen.album;

/**
 * AlbumPagerAdapter calls recycle() on page objects passed to its setPrimaryItem.
 */
public interface Recyclable {
    public void recycle();
}

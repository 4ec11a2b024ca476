package me.velvofen.album;

/**
 * AlbumPagerAdapter calls recycle() on page objects passed to its b(ViewGroup, int, Object).
 */
public interface Recyclable {
    public void recycle();
}

/*
 * Shared base for drawable UI pieces: it keeps an id, a tag, visible and enabled flags, and public
 * bounds that subclasses assign when their drawables are set and read when drawing.
 */
package me.velvofen.camera2.ui.drawable;

import android.graphics.Rect;

public abstract class AbstractDrawState implements DrawState {
    /**
     * Id, set in constructor, given by class outer
     */
    private int id;

    /**
     * Tag, set for more info
     */
    private int tag = -1;

    /**
     * Visibility
     */
    private boolean visible = true;

    private boolean enabled = true;

    /**
     * Null until a subclass assigns it, so getBounds and getTouchBounds return null before then.
     */
    public Rect bounds;

    /** Area for handling touch event, falls back to bounds when null
     */
    public Rect touchBounds;

    public AbstractDrawState(int id) {
        this.id = id;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public Rect getTouchBounds() {
        return touchBounds == null ? bounds : touchBounds;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public int getTag() {
        return tag;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        // Labels use m-prefixed names and call the bounds drawRound; the enabled flag is not
        // included.
        return "State{"
                + "mId=" + id
                + ", mTag=" + tag
                + ", mVisibility=" + visible
                + ", drawRound=" + bounds
                + '}';
    }
}

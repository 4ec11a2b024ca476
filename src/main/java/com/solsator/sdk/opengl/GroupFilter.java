package com.solsator.sdk.opengl;

import java.util.Arrays;

/**
 * Several filters used as one: each draws the output of the one before, the last one into the
 * framebuffer bound at the draw.
 */
public class GroupFilter extends GLFilter {

    private final GLFilter[] filters;
    private final FilterChain chain;

    public GroupFilter(GLFilter... filters) {
        this.filters = filters;
        chain = new FilterChain(Arrays.copyOf(filters, Math.max(0, filters.length - 1)));
    }

    @Override
    public void draw(int textureId, int width, int height) {
        if (filters.length == 0) {
            super.draw(textureId, width, height);
            return;
        }
        int input = filters.length > 1 ? chain.draw(textureId, width, height) : textureId;
        filters[filters.length - 1].draw(input, width, height);
    }

    @Override
    public void release() {
        super.release();
        chain.release();
        if (filters.length > 0) {
            filters[filters.length - 1].release();
        }
    }

    @Override
    public void recycle() {
        for (GLFilter filter : filters) {
            filter.recycle();
        }
        super.recycle();
    }
}

/*
 * Shows filter names as a horizontal wheel that scrolls without end. The adapter claims 65536
 * positions and maps each one onto the real list by modulo, and the selection is held as one of
 * those virtual positions. All touches go to a GestureDetector instead of RecyclerView's own
 * scrolling: a swipe of more than 80px moves the selection by one item and smooth-scrolls by a
 * computed distance, and a tap goes to the click listener. Scroll state changes animate a gradient
 * that draw applies as an alpha mask, fading names away from the centre. Centring on an item
 * before the first layout waits until the view knows its width.
 */
package me.velvofen.camera2.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.LinkedList;

import me.velvofen.R;
import me.velvofen.widget.filter.FilterItem;

public class FilterTextWheelView extends RecyclerView {
    /**
     * Shared by all instances and read once from resources; -1 marks that it has not been read
     * yet.
     */
    private static int cardInsets = -1;
    private FilterAdapter adapter;
    private Rect bounds;
    private ValueAnimator animator;
    private Paint fadePaint;
    /**
     * Current position of the gradient's middle stop, and the start value of the next fade
     * animation.
     */
    private float fraction;
    private StaggeredGridLayoutManager layoutManager;
    private OnItemChangeListener listener;
    private OnItemClickListener onClickListener;
    private boolean pendingScroll;
    /**
     * Virtual adapter index of the selected item, from 0 to 65535, not an index into the real
     * list.
     */
    private int position;
    private GestureDetector sensor;
    private GestureDetector.SimpleOnGestureListener gestListener = new GestureDetector.SimpleOnGestureListener() {
        // The first event of the current drag, held until one swipe has been resolved from it.
        private MotionEvent downEvent;
        // Cleared once a drag has produced a move, so the rest of that gesture, including its
        // fling, cannot move the selection a second time.
        private boolean scrolling = true;

        private boolean onClick() {
            if (FilterTextWheelView.this.onClickListener == null) {
                return false;
            }
            FilterTextWheelView.this.onClickListener.onClick();
            return true;
        }

        // Classifies a swipe of more than 80px: 0 up, 1 down, 2 left (next item), 3 right (previous item), -1 none.
        public int resolveSwipe(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            // The distances are taken as start minus end, so a finger moving left gives a positive
            // dx. A case wins only when its axis exceeds 80px and is more than twice the other
            // axis. Example: down at x=300, now at x=200 with dy=10 gives dx=100 > 80 and > 20, so
            // the next item is chosen and 2 is returned. Up and down swipes are only reported and
            // do not change the selection.
            int direction = -1;
            if (event1 != null) {
                if (event2 == null) {
                    return -1;
                }
                int dx = (int) (event1.getX() - event2.getX());
                int dy = (int) (event1.getY() - event2.getY());
                if (dy > 80 && dy > dx * 2 && dy > dx * (-2)) {
                    return 0;
                }
                if (dy < -80 && dy < dx * 2 && dy < dx * (-2)) {
                    return 1;
                }
                if (dx > 80 && dx > dy * 2 && dx > dy * (-2)) {
                    FilterTextWheelView.this.setNextItem(true);
                    return 2;
                }
                if (dx < -80 && dx < dy * 2 && dx < dy * (-2)) {
                    direction = 3;
                    FilterTextWheelView.this.setPrevItem(true);
                }
            }
            return direction;
        }

        @Override // android.view.GestureDetector.OnGestureListener
        public boolean onDown(MotionEvent event) {
            // Each new gesture starts with no remembered start event and is allowed to move the
            // selection again.
            this.downEvent = null;
            this.scrolling = true;
            return true;
        }

        @Override // android.view.GestureDetector.OnGestureListener
        public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
            // A fling after a drag that already moved the item only re-arms the flag. Otherwise,
            // the fling's own start and end events are checked, so a short drag that ends in a
            // fling can still move the item.
            if (this.scrolling) {
                resolveSwipe(downEvent, upEvent, velocityX, velocityY);
            } else {
                this.scrolling = true;
            }
            return super.onFling(downEvent, upEvent, velocityX, velocityY);
        }

        @Override // android.view.GestureDetector.OnDoubleTapListener
        public boolean onDoubleTap(MotionEvent event) {
            return false;
        }

        @Override // android.view.GestureDetector.OnGestureListener
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            // The start event is kept only while the gesture is still allowed to move the
            // selection.
            if (this.downEvent == null && this.scrolling) {
                this.downEvent = event1;
            }
            if (this.downEvent != null && resolveSwipe(this.downEvent, event2, distanceX, distanceY) != -1) {
                this.downEvent = null;
                this.scrolling = false;
            }
            return super.onScroll(event1, event2, distanceX, distanceY);
        }

        @Override // android.view.GestureDetector.OnGestureListener
        public boolean onSingleTapUp(MotionEvent event) {
            // Returns true only when a click listener is set.
            return onClick();
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override // android.support.v7.widget.RecyclerView.OnScrollListener
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Scrolling pulls the middle stop to 0.25 at once. Becoming idle moves it back to 0.7
            // after a 500ms delay.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                FilterTextWheelView.this.animateScroll(0, 350, true);
            } else {
                FilterTextWheelView.this.animateScroll(500, 350, false);
            }
        }
    };
    private FilterViewHolder measureHolder;
    private boolean laidOut = false;

    public interface OnItemChangeListener {
        void onItemChanged(int previous, int current, boolean animated);
    }

    public interface OnItemClickListener {
        void onClick();
    }

    public class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        private LayoutInflater inflater;
        /**
         * A private copy of the filters; setItems replaces its contents and does not keep the
         * caller's list.
         */
        private LinkedList<FilterItem> items = new LinkedList<>();

        public FilterAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setItems(LinkedList<FilterItem> items) {
            if (this.items != null) {
                this.items.clear();
            } else {
                this.items = new LinkedList<>();
            }
            // No change notification is sent here; the next notifyDataSetChanged from
            // setCurrentItem, moveNext or movePrev refreshes the rows.
            this.items.addAll(items);
        }

        public int indexOfItem(FilterItem item) {
            if (this.items == null) {
                return -1;
            }
            return this.items.indexOf(item);
        }

        public FilterItem getItem(int position) {
            // Wraps a virtual position onto the real list. The list must not be empty, or the
            // modulo divides by zero.
            return this.items.get(position % this.items.size());
        }

        public int getCount() {
            if (this.items == null) {
                return -1;
            }
            return this.items.size();
        }

        public String getItemName(int position) {
            // A placeholder text is returned while the list is empty, so measuring and binding
            // still have a string.
            return (this.items == null || this.items.isEmpty()) ? "winter is coming" : this.items.get(position % this.items.size()).title;
        }

        public int measureItemWidth(int position) {
            String name = getItemName(position);
            // Measures through the detached holder, so the width comes from the text paint alone,
            // without padding or decoration.
            return FilterTextWheelView.this.measureHolder.measureWidth(name);
        }

        @Override // android.support.v7.widget.RecyclerView.Adapter
        public int getItemCount() {
            // A fixed virtual length; the modulo in getItem and getItemName turns it into a
            // repeating loop of the real items.
            return 65536;
        }

        public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(this.inflater.inflate(R.layout.filter_name_wheel_layout, (ViewGroup) null));
        }

        public void bindHolder(FilterViewHolder holder, int position) {
            // Only the row whose virtual position equals the selection gets the highlight color.
            holder.setHighlighted(position == FilterTextWheelView.this.position);
            holder.bindName(getItemName(position));
        }

        @Override // android.support.v7.widget.RecyclerView.Adapter
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override // android.support.v7.widget.RecyclerView.Adapter
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    // Maps an item to a position near the middle of the virtual list so the wheel can scroll both ways.
    private int positionOf(FilterItem item) {
        // An empty list makes indexOfItem return -1, so the modulo below is never reached with a
        // count of 0.
        int count = this.adapter.getCount();
        int pos = this.adapter.indexOfItem(item);
        if (count == -1 || pos == -1) {
            return -1;
        }
        // Moves down from 32768 to the nearest multiple of count and adds the index, so the result
        // maps back to the same item. Example: with count 5, 32768 % 5 = 3, so index 2 gives 32765
        // + 2 = 32767, and 32767 % 5 = 2.
        return pos + 32768 - (32768 % count);
    }

    private void updateGradient(float percent) {
        this.fraction = percent;
        // The gradient runs from transparent at x=0 through a middle color at percent to opaque
        // black at half the width. MIRROR tiling repeats it backwards over the right half, so both
        // edges are transparent and the centre is opaque. A lower percent reveals more of the
        // neighbouring names.
        Shader shader = new LinearGradient(0.0f, 0.0f, this.bounds.right / 2, 0.0f, new int[]{0, 520093696, -16777216}, new float[]{0.0f, percent, 1.0f}, Shader.TileMode.MIRROR);
        this.fadePaint.setShader(shader);
        invalidate();
    }

    public FilterTextWheelView(Context context) {
        super(context);
        this.position = 1;
        this.fraction = 0.0f;
        init(context);
    }

    public FilterTextWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.position = 1;
        this.fraction = 0.0f;
        init(context);
    }

    private static int getCardInsets(Context context) {
        if (-1 == cardInsets) {
            cardInsets = context.getResources().getDimensionPixelSize(R.dimen.card_insets);
        }
        return cardInsets;
    }

    private void animateScroll(int offset, int duration, boolean selected) {
        // Update listeners are removed before cancel, so the old animation cannot keep rewriting
        // the gradient.
        if (this.animator != null) {
            this.animator.removeAllUpdateListeners();
            this.animator.cancel();
        }
        // Starts from the current fraction, so a fade that is interrupted continues from where it
        // stopped.
        this.animator = ValueAnimator.ofFloat(this.fraction, selected ? 0.25f : 0.7f);
        this.animator.setStartDelay(offset);
        this.animator.setDuration(duration);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(ValueAnimator animation) {
                FilterTextWheelView.this.updateGradient(((Float) animation.getAnimatedValue()).floatValue());
            }
        });
        this.animator.start();
    }

    private void init(Context context) {
        this.pendingScroll = false;
        this.fadePaint = new Paint();
        // DST_IN keeps whatever is already drawn, scaled by the alpha of the shader drawn over it.
        this.fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.adapter = new FilterAdapter(context);
        setAdapter(this.adapter);
        addItemDecoration(new SpacingDecoration(context));
        this.layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        setLayoutManager(this.layoutManager);
        addOnScrollListener(this.scrollListener);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
            public void onGlobalLayout() {
                // Removed at once, so this runs only after the first layout.
                FilterTextWheelView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // bounds is null until this point, so draw skips the mask and setCurrentItem has
                // to defer its scroll until here.
                FilterTextWheelView.this.bounds = new Rect(0, 0, FilterTextWheelView.this.getWidth(), FilterTextWheelView.this.getRight());
                FilterTextWheelView.this.laidOut = true;
                if (FilterTextWheelView.this.pendingScroll) {
                    // Applies a scroll that setCurrentItem could not perform before the width was
                    // known.
                    FilterTextWheelView.this.layoutManager.scrollToPositionWithOffset(FilterTextWheelView.this.position, ((FilterTextWheelView.this.bounds.width() - FilterTextWheelView.this.adapter.measureItemWidth(FilterTextWheelView.this.position)) / 2) - FilterTextWheelView.getCardInsets(FilterTextWheelView.this.getContext()));
                    FilterTextWheelView.this.pendingScroll = false;
                }
                FilterTextWheelView.this.updateGradient(0.7f);
            }
        });
        // A holder that is never attached, used only for its TextView's paint when measuring
        // widths.
        this.measureHolder = new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.filter_name_wheel_layout, (ViewGroup) null));
        this.sensor = new GestureDetector(context, this.gestListener);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public FilterViewHolder(View v) {
            super(v);
            this.nameView = (TextView) v.findViewById(R.id.tv_filter_name);
        }

        public int measureWidth(String name) {
            // Measures only the text, so it does not include padding or the decoration insets.
            return (int) this.nameView.getPaint().measureText(name);
        }

        public void bindName(String name) {
            int w = measureWidth(name);
            this.nameView.setAlpha(1.0f);
            // The measured text width becomes the row's minimum width, which keeps scroll
            // distances in line with measureItemWidth.
            this.nameView.setMinimumWidth(w);
            this.nameView.setText(name);
        }

        public void setHighlighted(boolean selected) {
            // The selected name gets a distinct color; every other name is white.
            this.nameView.setTextColor(selected ? -8960 : -1);
        }
    }

    class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(Context context) {
            this.spacing = FilterTextWheelView.getCardInsets(context);
        }

        @Override // android.support.v7.widget.RecyclerView.ItemDecoration
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The inset is added on both sides of every item, so adjacent texts are separated by
            // twice the inset.
            outRect.set(this.spacing, 0, this.spacing, 0);
        }
    }

    private void setNextItem(boolean animation) {
        if (moveNext() && this.listener != null) {
            // After a successful move the previous item is position - 1. The flag is true for
            // swipes and false for scrollToNext.
            this.listener.onItemChanged(this.position - 1, this.position, animation);
        }
    }

    private void setPrevItem(boolean animation) {
        if (movePrev() && this.listener != null) {
            // After a successful move the previous item is position + 1.
            this.listener.onItemChanged(this.position + 1, this.position, animation);
        }
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.listener = listener;
    }

    public void scrollToNext() {
        setNextItem(false);
    }

    public boolean moveNext() {
        this.position++;
        // At the last virtual position the index is clamped back, nothing scrolls, and false is
        // returned, so no listener is told.
        if (this.position > this.adapter.getItemCount() - 1) {
            this.position = this.adapter.getItemCount() - 1;
            return false;
        }
        // Moves by half of each item's width plus two insets, which carries the new item's centre
        // to where the old one was. Example: widths 100 and 60 with insets of 8 give 80 + 16 =
        // 96px.
        smoothScrollBy(((this.adapter.measureItemWidth(this.position - 1) + this.adapter.measureItemWidth(this.position)) / 2) + (getCardInsets(getContext()) * 2), 0);
        // Rebinds the rows so the highlight moves to the new position.
        this.adapter.notifyDataSetChanged();
        return true;
    }

    public void scrollToPrev() {
        setPrevItem(false);
    }

    public boolean movePrev() {
        this.position--;
        // At position 0 the index is clamped and false is returned, with no scroll and no
        // notification.
        if (this.position < 0) {
            this.position = 0;
            return false;
        }
        // The same distance as moveNext, negated so the scroll goes to the left.
        smoothScrollBy(-(((this.adapter.measureItemWidth(this.position + 1) + this.adapter.measureItemWidth(this.position)) / 2) + (getCardInsets(getContext()) * 2)), 0);
        this.adapter.notifyDataSetChanged();
        return true;
    }

    @Override // android.view.View
    public void draw(Canvas canvas) {
        // Drawn before the layer is saved, so the half-transparent background is not faded by the
        // mask.
        canvas.drawARGB(128, 0, 0, 0);
        // Content drawn into this layer is then masked by the DST_IN rect, which keeps each pixel's
        // alpha scaled by the gradient.
        canvas.saveLayerAlpha(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), 255, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        // Before the first layout there are no bounds, and the names draw without a fade.
        if (this.bounds != null) {
            canvas.drawRect(this.bounds, this.fadePaint);
        }
        canvas.restore();
    }

    @Override // android.support.v7.widget.RecyclerView, android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.sensor != null) {
            // onDown always returns true, so the gesture is intercepted from its down event on and
            // children never receive the touches.
            return this.sensor.onTouchEvent(ev);
        }
        return false;
    }

    @Override // android.support.v7.widget.RecyclerView, android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        if (this.sensor != null) {
            // Touches are always consumed and never passed to RecyclerView's own handling, so the
            // wheel moves only through moveNext and movePrev.
            this.sensor.onTouchEvent(event);
            return true;
        }
        return true;
    }

    public void setAdapterData(LinkedList<FilterItem> items) {
        this.adapter.setItems(items);
    }

    public void setCurrentItem(FilterItem item) {
        // An item that is not in the list returns -1 and leaves the selection unchanged.
        int pos = positionOf(item);
        if (-1 == pos) {
            return;
        }
        this.position = pos;
        if (this.laidOut) {
            // The offset centres the item's text. Example: width 1080, text 200 and inset 10 give
            // 430; the text then starts at 440 after the left inset and is centred at 540.
            this.layoutManager.scrollToPositionWithOffset(pos, ((this.bounds.width() - this.adapter.measureItemWidth(pos)) / 2) - getCardInsets(getContext()));
        } else {
            this.pendingScroll = true;
        }
        this.adapter.notifyDataSetChanged();
    }

    public FilterItem getNextFilterItem() {
        return this.adapter.getItem(this.position + 1);
    }

    public FilterItem getPreFilterItem() {
        // Adding count keeps the index non-negative at position 0 before the modulo wraps it.
        // Example: position 0 and count 5 give 4, which is the last item.
        return this.adapter.getItem(this.position - 1 + this.adapter.getCount());
    }

    public FilterItem getFilterItem(int position) {
        return this.adapter.getItem(position);
    }

    /**
     * A separate overload of View's setOnClickListener with its own listener type; single taps
     * call it through onSingleTapUp.
     */
    public void setOnClickListener(OnItemClickListener onItemClickListener) {
        this.onClickListener = onItemClickListener;
    }
}

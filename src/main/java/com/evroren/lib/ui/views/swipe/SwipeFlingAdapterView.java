/*
 * Builds the card stack itself during layout: up to MAX_VISIBLE adapter views are added, measured
 * with the specs saved in onMeasure, and placed by FrameLayout gravity and margins. A layout
 * rebuilds the stack when the bounds or the data changed or the top card is gone or detached;
 * otherwise it only re-places the children. The top card gets a CardFlingListener, whose callbacks
 * record the exited card and forward exits, clicks and scrolling, and an UndoFlingCardListener,
 * whose enter callbacks come back to this view. The data stays with the onFlingListener, which is
 * asked to drop item 0 on exit and to restore the previous item after an undo.
 */
package com.evroren.lib.ui.views.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.lorentzos.flingswipe.FlingCardListener;

/**
 * A stack of cards drawn from an Adapter, item 0 on top. The top card is dragged and flung with the served
 * FlingCardListener. The card that left last is kept outside the child list, so that an undo
 * (UndoFlingCardListener) can bring it back over the top card.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> implements UndoFlingCardListener.UndoFlingListener {

    /**
     * At most four cards exist as children; items past the fourth get a view only once earlier
     * ones have left.
     */
    private static final int MAX_VISIBLE = 4;
    /**
     * At six items or fewer every layout warns the listener; a count of 6 reports 6, and a count
     * of 7 reports nothing.
     */
    private static final int MIN_ADAPTER_STACK = 6;
    /**
     * Handed to every card's fling listener as its rotation.
     */
    private static final float ROTATION_DEGREES = 15.f;

    private Adapter adapter;
    private onFlingListener flingListener;
    private OnItemClickListener onItemClickListener;
    /**
     * True during onLayout, so requestLayout calls raised while cards are added or given listeners
     * start no second pass.
     */
    private boolean inLayout;
    /**
     * Set by the observer and by setAdapter, and cleared after every layout; it forces the next
     * layout to rebuild the cards.
     */
    private boolean dataChanged;
    /**
     * Kept because children are added and measured in onLayout, after onMeasure has returned.
     */
    private int widthMeasureSpec;
    private int heightMeasureSpec;

    private View activeCard;
    /**
     * Cleared by rightEnter, so one undo is possible per exit.
     */
    private View previousCard;
    private FlingCardListener topCardListener;
    private UndoFlingCardListener lastCardListener;

    /**
     * Change and invalidation are handled alike: the next layout rebuilds the cards.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public SwipeFlingAdapterView(Context context) {
        super(context);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is unregistered first, so its changes no longer relayout this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        dataChanged = true;
        requestLayout();
    }

    public void setFlingListener(onFlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** The top card, or null when the stack is empty. */
    @Override
    public View getSelectedView() {
        return activeCard;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("Not supported");
    }

    public FlingCardListener getTopCardListener() {
        return topCardListener;
    }

    /** Undo of the last exit, built for the current top card. */
    public UndoFlingCardListener getLastCardListener() {
        return lastCardListener;
    }

    /** The card that left the stack last. */
    public View getPreviousCard() {
        return previousCard;
    }

    @Override
    public void requestLayout() {
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        inLayout = true;
        int count = adapter.getCount();
        // With no items every child is removed and no card can be dragged.
        if (count == 0) {
            removeAllViewsInLayout();
            activeCard = null;
            topCardListener = null;
        } else if (changed || dataChanged || activeCard == null || activeCard.getParent() != this) {
            // The cards are made anew from the adapter, the bottom one first so item 0 ends on top.
            removeAllViewsInLayout();
            // With 10 items i runs 3, 2, 1, 0, so item 0 is the last child and is drawn on top;
            // with 2 items only items 1 and 0 are made.
            for (int i = Math.min(count, MAX_VISIBLE) - 1; i >= 0; i--) {
                addCard(adapter.getView(i, null, this));
            }
            setTopCard();
        } else {
            // Same cards, e.g. the previous card brought to the front for an undo.
            for (int i = 0; i < getChildCount(); i++) {
                layoutCard(getChildAt(i));
            }
        }
        dataChanged = false;
        inLayout = false;
        // Runs on every layout pass, so the listener may hear the same count more than once.
        if (count <= MIN_ADAPTER_STACK && flingListener != null) {
            flingListener.onAdapterAboutToEmpty(count);
        }
    }

    private void addCard(View child) {
        // The adapter view's params are kept only if they are FrameLayout ones; otherwise
        // match-parent defaults replace them.
        FrameLayout.LayoutParams lp = child.getLayoutParams() instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) child.getLayoutParams() : generateDefaultLayoutParams();
        addViewInLayout(child, -1, lp, true);
        // Specs come from the saved parent specs less padding and margins; a parent exactly 400
        // wide with 16 padding on each side gives a match-parent card exactly 368 wide.
        int childWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
        child.measure(childWidthSpec, childHeightSpec);
        layoutCard(child);
    }

    private void layoutCard(View child) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
        // -1 is FrameLayout's unspecified gravity; such cards are centered.
        int gravity = lp.gravity == -1 ? Gravity.CENTER : lp.gravity;
        Rect container = new Rect(getPaddingLeft() + lp.leftMargin, getPaddingTop() + lp.topMargin,
                getWidth() - getPaddingRight() - lp.rightMargin, getHeight() - getPaddingBottom() - lp.bottomMargin);
        Rect out = new Rect();
        Gravity.apply(gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), container, out, getLayoutDirection());
        child.layout(out.left, out.top, out.right, out.bottom);
    }

    /** Makes the last child the draggable top card, and the undo for it, while it is at rest. */
    private void setTopCard() {
        // The last child is drawn on top; after a rebuild it holds item 0.
        activeCard = getChildAt(getChildCount() - 1);
        if (activeCard == null) {
            return;
        }
        // Item 0 is the data object because the top card always shows the adapter's first item.
        topCardListener = new CardFlingListener(activeCard, adapter.getItem(0), this);
        activeCard.setOnTouchListener(topCardListener);
        // The previous item is asked of the listener each time; without a listener it is null.
        Object previousItem = flingListener == null ? null : flingListener.getPreviousItem();
        lastCardListener = new UndoFlingCardListener(activeCard, previousCard, previousItem, this) {
            @Override
            public void madeUndo() {
                // The previous card is out of the child list since it left; it comes back to be animated.
                if (previousCard != null && previousCard.getParent() == null) {
                    // Added last, so it is drawn above the current top card, without requesting a
                    // layout.
                    addViewInLayout(previousCard, -1, previousCard.getLayoutParams(), true);
                }
                super.madeUndo();
            }
        };
    }

    @Override
    public void onCardEntered() {
        if (flingListener != null) {
            flingListener.addPreviousObjectInAdapter();
        }
    }

    @Override
    public void rightEnter(Object dataObject) {
        // Once a card has come back there is no card left to undo until another one exits.
        previousCard = null;
        if (flingListener != null) {
            flingListener.onLeftCardEnter(dataObject);
        }
    }

    @Override
    public void onRightEnterStart(Object dataObject) {
        if (flingListener != null) {
            flingListener.onRightEnterStart(dataObject);
        }
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // XML children get FrameLayout params, so layoutCard uses their layout_gravity and
        // margins.
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The served fling of one card; its callbacks go to this view, and the card is remembered when it leaves. */
    private static class CardFlingListener extends FlingCardListener {

        CardFlingListener(View card, Object dataObject, SwipeFlingAdapterView parent) {
            super(card, dataObject, ROTATION_DEGREES, new Callbacks(card, parent));
        }

        private static class Callbacks implements FlingListener {
            private final View card;
            private final SwipeFlingAdapterView parent;

            Callbacks(View card, SwipeFlingAdapterView parent) {
                this.card = card;
                this.parent = parent;
            }

            @Override
            public void onCardExited() {
                // Kept for undo; the next rebuild removes it from the children, and madeUndo adds
                // it back.
                parent.previousCard = card;
                // A card that is no longer on top leaves the current one alone; clearing it makes
                // the next layout rebuild the stack.
                if (parent.activeCard == card) {
                    parent.activeCard = null;
                    parent.topCardListener = null;
                }
                if (parent.flingListener != null) {
                    // The listener, not this view, removes item 0 from the data.
                    parent.flingListener.removeFirstObjectInAdapter();
                }
            }

            @Override
            public void leftExit(Object dataObject) {
                if (parent.flingListener != null) {
                    parent.flingListener.onLeftCardExit(dataObject);
                }
            }

            @Override
            public void rightExit(Object dataObject) {
                if (parent.flingListener != null) {
                    parent.flingListener.onRightCardExit(dataObject);
                }
            }

            @Override
            public void onClick(Object dataObject) {
                if (parent.onItemClickListener != null) {
                    // Always position 0, since only the top card gets this listener.
                    parent.onItemClickListener.onItemClicked(0, dataObject);
                }
            }

            @Override
            public void onScroll(float scrollProgressPercent) {
                if (parent.flingListener != null) {
                    parent.flingListener.onScroll(scrollProgressPercent);
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject);
    }

    public interface onFlingListener {
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float scrollProgressPercent);

        /** The item of the card that left last, the one an undo brings back. */
        Object getPreviousItem();

        /** An undone card has come back: its item goes back to the head of the adapter. */
        void addPreviousObjectInAdapter();

        void onLeftCardEnter(Object dataObject);

        void onRightEnterStart(Object dataObject);
    }
}

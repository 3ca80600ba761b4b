// Stand-in for the kankan.wheel library's WheelView (android-wheel), which is not available as a
// build dependency. A plain View without fling or animation: it draws the items around the current
// one, highlights the current one, and a vertical drag moves the current item.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Scroll wheel showing the current item with two neighbours above and below.
 */
public class WheelView extends View {

    /** Items shown above and below the current one. */
    private static final int SIDE_ITEMS = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private NumericWheelAdapter adapter;

    private int currentItem;

    private float lastTouchY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(NumericWheelAdapter viewAdapter) {
        this.adapter = viewAdapter;
        setCurrentItem(currentItem);
        requestLayout();
        invalidate();
    }

    /**
     * Accepted for compatibility; this wheel does not animate, so the interpolator is not used.
     */
    public void setInterpolator(Interpolator interpolator) {
    }

    /**
     * Sets the current item, clamped to the adapter's range. Ignored while no adapter is set.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() <= 0) {
            return;
        }
        // Out-of-range indices are clamped here, whereas kankan's non-cyclic WheelView ignores
        // them and keeps its current item.
        int clamped = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (clamped != currentItem) {
            currentItem = clamped;
            invalidate();
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private float getTextSizePx() {
        int sp = adapter != null ? adapter.getTextSize() : 24;
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
    }

    private int getItemHeight() {
        return Math.max(1, (int) (getTextSizePx() * 1.6f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(getTextSizePx());
        int width = getPaddingLeft() + getPaddingRight();
        if (adapter != null && adapter.getItemsCount() > 0) {
            CharSequence widest = adapter.getItemText(adapter.getItemsCount() - 1);
            width += (int) paint.measureText(widest != null ? widest.toString() : "") + getItemHeight();
        }
        int height = getItemHeight() * (2 * SIDE_ITEMS + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int color = adapter.getTextColor();

        // highlight band behind the current item
        paint.setStyle(Paint.Style.FILL);
        paint.setColor((color & 0x00FFFFFF) | 0x22000000);
        canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);

        paint.setTextSize(getTextSizePx());
        for (int offset = -SIDE_ITEMS; offset <= SIDE_ITEMS; offset++) {
            CharSequence text = adapter.getItemText(currentItem + offset);
            if (text == null) {
                continue;
            }
            boolean current = offset == 0;
            paint.setColor(current ? color : (color & 0x00FFFFFF) | 0x77000000);
            paint.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float baseline = centerY + offset * itemHeight - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(text.toString(), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = event.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            // Dragging down by one item height shows the previous item, dragging up the next.
            int itemHeight = getItemHeight();
            int steps = (int) ((event.getY() - lastTouchY) / itemHeight);
            if (steps != 0) {
                setCurrentItem(currentItem - steps);
                lastTouchY += steps * itemHeight;
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }
}

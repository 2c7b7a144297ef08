/*
 * Draws a column of section labels over its right edge and turns touches there into jumps to those
 * sections. setIndexAdapter reads the sections from an adapter that implements SectionIndexer. The
 * index is drawn and responds only while it is not hidden, an indexer is set and there is at least
 * one section. A touch that starts in the bar is intercepted, and each down or move event of that
 * gesture maps its height to a section and scrolls there; other touches get the normal
 * RecyclerView handling.
 */
package com.jalrolix.mocha.ui.recyclerview.indexable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with a fast-scroll index along its right edge: the section titles of its index
 * adapter (a SectionIndexer), one under the other; touching or dragging over a title scrolls the
 * list to that section. The index can be hidden (while searching).
 */
public class IndexableRecyclerView extends RecyclerView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 24 dp converted to pixels; a touch within this distance of the right edge falls in the bar.
     */
    private final float barWidth;
    private SectionIndexer indexer;
    private Object[] sections = new Object[0];
    private boolean hideFastScroll;
    private boolean touchingBar;

    public IndexableRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public IndexableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        barWidth = 24 * density;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Reads (again) the sections of the adapter, when it is a SectionIndexer. */
    public void setIndexAdapter(RecyclerView.Adapter<?> adapter) {
        indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
        // The sections are read only here, so a changed section list needs another call; a null
        // list counts as empty.
        sections = indexer == null || indexer.getSections() == null ? new Object[0] : indexer.getSections();
        invalidate();
    }

    public void setHideFastScroll(boolean hide) {
        hideFastScroll = hide;
        invalidate();
    }

    private boolean isIndexShown() {
        return !hideFastScroll && indexer != null && sections.length > 0;
    }

    @Override
    public void draw(Canvas canvas) {
        // The labels are drawn after the list so that they appear on top of its rows.
        super.draw(canvas);
        if (!isIndexShown()) return;
        // Each section gets an equal slice of the height: a 600 px view with 20 sections gives 30
        // px per label. Each label is centred in its slice, and the baseline is moved down a third
        // of the text size so the text looks vertically centred.
        float step = (float) getHeight() / sections.length;
        float x = getWidth() - barWidth / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), x, step * i + step / 2 + textPaint.getTextSize() / 3, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Taking the down event away from the children keeps a row from reacting to a touch meant
        // for the bar.
        if (isIndexShown() && e.getActionMasked() == MotionEvent.ACTION_DOWN && e.getX() >= getWidth() - barWidth) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (isIndexShown()) {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // Whether the gesture belongs to the bar is decided at its start, so a drag that
                // leaves the bar keeps changing sections.
                touchingBar = e.getX() >= getWidth() - barWidth;
            }
            if (touchingBar) {
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    scrollToSection(sectionAt(e.getY()));
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    touchingBar = false;
                }
                return true;
            }
        }
        return super.onTouchEvent(e);
    }

    /** The section under the height y of the index. */
    int sectionAt(float y) {
        // Example: in a 600 px view with 20 sections, y = 95 falls in section 3. The clamp keeps a
        // drag above or below the view between 0 and the last section.
        int section = (int) (y / ((float) getHeight() / sections.length));
        return Math.max(0, Math.min(section, sections.length - 1));
    }

    private void scrollToSection(int section) {
        // scrollToPositionWithOffset with offset 0 puts the section's first row at the top; other
        // layout managers only scroll that row into view.
        int position = indexer.getPositionForSection(section);
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }
}

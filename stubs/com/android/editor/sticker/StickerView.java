// Stand-in for the sticker-editor library (not served): the canvas of stickers. A touch picks the
// top sticker under the finger and brings it to the front; one finger drags it, two fingers scale
// and rotate it; a double tap is reported. Undo and redo put an action's state back.
package com.android.editor.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.editor.sticker.utils.StickerAction;
import com.android.editor.sticker.utils.StickerState;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private OnStickerOperationListener listener;
    private Sticker current;
    private boolean locked;
    private boolean moved;
    private boolean scaled;
    private boolean rotated;
    private float lastX;
    private float lastY;
    private float startDistance;
    private float startAngle;
    private int startWidth;
    private int startHeight;
    private float startRotation;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        borderPaint.setColor(0xFF2196F3);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (current != null && listener != null) {
                    listener.onStickerDoubleTapped(current);
                }
                return true;
            }
        });
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public boolean removeCurrentSticker() {
        if (current == null || !stickers.remove(current)) {
            return false;
        }
        Sticker removed = current;
        current = null;
        invalidate();
        if (listener != null) {
            listener.onStickerDeleted(removed);
        }
        return true;
    }

    public void removeAllStickers() {
        stickers.clear();
        current = null;
        invalidate();
    }

    public void undo(StickerAction action) {
        Sticker sticker = action.getSticker();
        if (action.getActionType() == StickerAction.ActionType.ADD) {
            stickers.remove(sticker);
            if (current == sticker) {
                current = null;
            }
        } else if (action.getActionType() == StickerAction.ActionType.DELETE) {
            if (!stickers.contains(sticker)) {
                stickers.add(sticker);
            }
        } else {
            apply(sticker, action.getOldState());
        }
        invalidate();
    }

    public void redo(StickerAction action) {
        Sticker sticker = action.getSticker();
        if (action.getActionType() == StickerAction.ActionType.ADD) {
            if (!stickers.contains(sticker)) {
                stickers.add(sticker);
            }
        } else if (action.getActionType() == StickerAction.ActionType.DELETE) {
            stickers.remove(sticker);
            if (current == sticker) {
                current = null;
            }
        } else {
            apply(sticker, action.getNewState());
        }
        invalidate();
    }

    private void apply(Sticker sticker, StickerState state) {
        if (sticker == null || state == null) {
            return;
        }
        if (state.getWidth() >= 0) {
            sticker.setWidth(state.getWidth());
        }
        if (state.getHeight() >= 0) {
            sticker.setHeight(state.getHeight());
        }
        if (state.getMatrix() != null) {
            sticker.setMatrix(state.getMatrix());
        }
        if (!Float.isNaN(state.getRotation())) {
            sticker.setRotation(state.getRotation());
        }
        if (sticker instanceof TextSticker) {
            TextSticker text = (TextSticker) sticker;
            if (state.getText() != null) {
                text.setText(state.getText());
            }
            if (state.hasTextStyle()) {
                text.setTextStyle(state.getFont(), state.getColor(), state.getBold(), state.getItalic(), state.getUnderline());
            }
            text.updateLayout();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (current != null && !locked && stickers.contains(current)) {
            canvas.save();
            canvas.concat(current.getMatrix());
            canvas.drawRect(0, 0, current.getWidth(), current.getHeight(), borderPaint);
            canvas.restore();
        }
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                scaled = false;
                rotated = false;
                lastX = event.getX();
                lastY = event.getY();
                Sticker previous = current;
                current = findSticker(lastX, lastY);
                if (previous != null && current == null && listener != null) {
                    listener.onDismissEditor();
                }
                if (current != null) {
                    if (listener != null) {
                        listener.onStickerBeginChange(current, 0);
                    }
                    if (stickers.indexOf(current) != stickers.size() - 1) {
                        stickers.remove(current);
                        stickers.add(current);
                        if (listener != null) {
                            listener.onStickerBringToFront(current);
                        }
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (current != null && event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startWidth = current.getWidth();
                    startHeight = current.getHeight();
                    startRotation = current.getRotation();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    return true;
                }
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    float scale = distance(event) / startDistance;
                    float centreX = current.getCenterPoint().x;
                    float centreY = current.getCenterPoint().y;
                    int newWidth = Math.max(1, (int) (startWidth * scale));
                    int newHeight = Math.max(1, (int) (startHeight * scale));
                    scaled |= newWidth != current.getWidth();
                    current.setWidth(newWidth);
                    current.setHeight(newHeight);
                    current.setPosition((int) (centreX - newWidth / 2f), (int) (centreY - newHeight / 2f));
                    float newRotation = startRotation + angle(event) - startAngle;
                    rotated |= newRotation != current.getRotation();
                    current.setRotation(newRotation);
                } else if (event.getPointerCount() == 1) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    if (dx != 0 || dy != 0) {
                        moved = true;
                        current.moveBy(dx, dy);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                startDistance = 0;
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
                if (current != null && listener != null) {
                    if (scaled) {
                        listener.onStickerZoomFinished(current);
                    }
                    if (rotated) {
                        listener.onStickerRotateFinished(current);
                    }
                    if (moved) {
                        listener.onStickerDragFinished(current);
                    }
                    if (!moved && !scaled && !rotated) {
                        listener.onStickerClicked(current);
                    }
                } else if (current == null && listener != null) {
                    listener.onStickerOutSideClicked();
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnStickerOperationListener {
        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerRotateFinished(Sticker sticker);

        void onStickerBringToFront(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerBeginChange(Sticker sticker, int directionFlipped);

        /** A touch landed on no sticker. */
        void onStickerOutSideClicked();

        /** The sticker being edited was released: a touch left it for the empty canvas. */
        void onDismissEditor();
    }
}

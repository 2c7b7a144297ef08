// Stand-in for the sticker-editor library (not served): one undoable change of a sticker.
package com.android.editor.sticker.utils;

import com.android.editor.sticker.Sticker;

public class StickerAction {
    public enum ActionType {
        ADD, DELETE, MOVE, SCALE, ROTATE, BRING_TO_TOP, CHANGE_TEXT, CHANGE_TEXT_LAYER
    }

    private Sticker sticker;
    private ActionType actionType;
    private StickerState oldState;
    private StickerState newState;

    public Sticker getSticker() {
        return sticker;
    }

    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public StickerState getOldState() {
        return oldState;
    }

    public void setOldState(StickerState oldState) {
        this.oldState = oldState;
    }

    public StickerState getNewState() {
        return newState;
    }

    public void setNewState(StickerState newState) {
        this.newState = newState;
    }
}

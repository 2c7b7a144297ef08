// Stand-in for the sticker-editor library (not served): what its text, font and colour dialogs hand back to their activity.
package com.android.editor.sticker.textutils;

import com.android.editor.sticker.utils.StickerAction;

public interface TextEditorListener {
    void onTextEdited(String text, StickerAction.ActionType type);

    void onFontSelected(String font);

    void onColorSelected(int color);
}

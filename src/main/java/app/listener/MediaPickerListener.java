/*
 * Results from media and file pickers: single or multiple paths, a Uri, a DocumentItem, a copied
 * path and a path removal. onPickerResult also carries a count, an int media type and
 * MessageOptions.
 */
package app.listener;

import android.net.Uri;

import com.jalrolix.mocha.database.model.DocumentItem;
import com.jalrolix.mocha.helper.model.MessageOptions;

import java.util.ArrayList;

public interface MediaPickerListener {
    void onPathSelected(String path, String label, String extra);

    /**
     * The only callback here that passes MessageOptions.
     */
    void onPickerResult(String path, String label, int count, int mediaType, MessageOptions options);

    void onUriSelected(Uri uri);

    void onItemPicked(DocumentItem data);

    void onPathCopied(String data, String path, String dataType);
    void onFilePicked(String msg, String path);

    void onPathsSelected(ArrayList<String> imagePathList);

    void onPathRemoved(String imagePath);
}

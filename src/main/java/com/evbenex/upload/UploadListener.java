package com.evbenex.upload;

/**
 * A view that follows an UploadTask; the task keeps its listeners while they are attached.
 */
public interface UploadListener {
}

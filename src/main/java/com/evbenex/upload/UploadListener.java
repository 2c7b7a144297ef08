package com.evbenex.upload;



public interface UploadListener {
}

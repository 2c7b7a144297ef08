package com.jalrolix.mocha.helper;

import android.widget.ImageView;

import com.jalrolix.mocha.database.model.ThreadModel;

/**
 * One request to GroupAvatarGenerator: the group thread, the view that shows its avatar, the
 * avatar size and member count. A first request (no avatar file yet) forces the composition.
 */
public class ThreadAvatarSetter {
    private final ThreadModel threadModel;
    private ImageView imageView;
    private int avatarSize;
    private int memberCount;
    private boolean firstCreate;

    public ThreadAvatarSetter(ThreadModel threadModel) {
        this.threadModel = threadModel;
    }

    public ThreadModel getThreadModel() {
        return threadModel;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public int getAvatarSize() {
        return avatarSize;
    }

    public void setAvatarSize(int avatarSize) {
        this.avatarSize = avatarSize;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setFirstCreate(boolean firstCreate) {
        this.firstCreate = firstCreate;
    }

    /** True when no avatar file exists yet, so the avatar is composed even if nothing changed. */
    public boolean isForceGenerate() {
        return firstCreate;
    }

    /** The request is done: the view is no longer held. */
    public void finish() {
        imageView = null;
    }
}

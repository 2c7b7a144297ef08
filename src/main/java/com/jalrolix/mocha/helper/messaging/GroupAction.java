package com.jalrolix.mocha.helper.messaging;

/**
 * The group changes that a group notice records; the name is stored with the notice.
 */
public enum GroupAction {
    create, invite, join, leave, kick, rename, makeAdmin, removeAdmin, groupPrivate, groupPublic, changeAvatar
}

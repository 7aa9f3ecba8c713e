package com.android.viewerlib.broadcast;

/**
 * Broadcast actions the reader library sends to the app.
 * ACTION_OPEN_LOGIN: the reader needs a login. ACTION_PUBLICATION: extra publication_id.
 * ACTION_IGNORED: nothing to do. ACTION_DOCUMENT_ACTION_TAKEN: extras docObj (model.Issue) and
 * action_taken. ACTION_OPEN_CLIP_GALLERY: extras clip_id and position, sent when a clip has been
 * created.
 */
public class Actions {
    public static final String ACTION_OPEN_LOGIN = "com.android.viewerlib.action.OPEN_LOGIN";
    public static final String ACTION_PUBLICATION = "com.android.viewerlib.action.PUBLICATION";
    public static final String ACTION_IGNORED = "com.android.viewerlib.action.IGNORED";
    public static final String ACTION_DOCUMENT_ACTION_TAKEN = "com.android.viewerlib.action.DOCUMENT_ACTION_TAKEN";
    public static final String ACTION_OPEN_CLIP_GALLERY = "com.android.viewerlib.action.OPEN_CLIP_GALLERY";
}

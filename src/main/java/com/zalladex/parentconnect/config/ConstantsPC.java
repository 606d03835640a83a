/*
 * String keys, file and directory names shared across the app, plus a user id field that starts at
 * 1.
 */
package com.zalladex.parentconnect.config;

/**
 * Constants.
 */
public final class ConstantsPC {


    public final static String MASTER_DESCRIPTOR_FILENAME = "mdescriptor";
    public final static String PRIVATE_IMG_DIR = "imgs";

    public static final String TAG_FRAGMENT_DIALOG_PARENT_INVITE_HASH = "frgdialog_inv_hash";

    public final static String SVG_PREFIX = "<svg";

    // bundle keys
    public static final String BUNDLE_CHILD_ID = "child_id";
    public static final String BUNDLE_CHILD_OBJ = "child_obj";
    public static final String BUNDLE_CHILD_NAME = "child_name";
    public static final String BUNDLE_APP_ID = "app_id";

    /**
     * Not final, unlike the other fields, so this value can be reassigned at runtime.
     */
    public static int USER_ID = 1;

}

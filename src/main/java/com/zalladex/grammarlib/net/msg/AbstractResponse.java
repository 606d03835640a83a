package com.zalladex.grammarlib.net.msg;

import com.zalladex.grammarlib.R;

/**
 * Base of the server's answers.
 */
public abstract class AbstractResponse {
    /** The server refuses more child profiles for this account. */
    public static final int ERROR_PROFILE_LIMIT = 10;

    /**
     * The message shown to the user for a server error code.
     */
    public static int handleErrorResponse(int errorCode) {
        if (errorCode == ERROR_PROFILE_LIMIT) {
            return R.string.msg_err_profile_limit;
        }
        return R.string.msg_general_error;
    }
}

/*
 * Shared codes: the three rate-us answers and the test-id extra key.
 */
package com.zalladex.grammarlib.config;

public final class Constants {
    public static final int RATE_US_YES = 1;
    public static final int RATE_US_NO = 2;
    public static final int RATE_US_LATER = 3;

    public static final String BUNDLE_TEST_ID = "test_id";
}

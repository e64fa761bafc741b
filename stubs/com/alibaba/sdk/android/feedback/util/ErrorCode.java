// Stand-in for the Alibaba feedback SDK (not served by Maven Central): error kinds reported to FeedbackErrorCallback.
package com.alibaba.sdk.android.feedback.util;

public enum ErrorCode {
    /** FeedbackAPI.init was not called before the feedback page was opened. */
    NOT_INIT
}

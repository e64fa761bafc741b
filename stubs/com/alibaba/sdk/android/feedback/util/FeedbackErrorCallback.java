// Stand-in for the Alibaba feedback SDK (not served by Maven Central): receives feedback errors.
package com.alibaba.sdk.android.feedback.util;

import android.content.Context;

public interface FeedbackErrorCallback {
    void onError(Context context, String errorMessage, ErrorCode code);
}

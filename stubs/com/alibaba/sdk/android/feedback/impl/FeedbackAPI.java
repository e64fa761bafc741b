// Stand-in for the Alibaba feedback SDK (not served by Maven Central): a local feedback page; no feedback server is reachable, so messages stay on the page and no reply (unread count) ever arrives.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.util.ErrorCode;
import com.alibaba.sdk.android.feedback.util.FeedbackErrorCallback;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FeedbackAPI {
    /** The activity hosting the feedback page; the host sets and clears it. */
    public static Activity activity;

    private static Application application;
    private static String contactInfo;
    private static FeedbackErrorCallback errorCallback;
    private static Callable leaveCallback;
    private static FeedbackFragment fragment;
    private static final List<String> messages = new ArrayList<>();

    public static void init(Application app, String appKey, String appSecret) {
        application = app;
    }

    public static void addErrorCallback(FeedbackErrorCallback callback) {
        errorCallback = callback;
    }

    /** Called when the user leaves the feedback page. */
    public static void addLeaveCallback(Callable callback) {
        leaveCallback = callback;
    }

    /** The contact sent along with each message. */
    public static void setDefaultUserContactInfo(String contact) {
        contactInfo = contact;
    }

    public static Fragment getFeedbackFragment() {
        if (fragment == null) {
            fragment = new FeedbackFragment();
        }
        return fragment;
    }

    /**
     * Prepares the page and then calls openSuccess on the main thread; without init the error
     * callback hears of it and openFail (when given) is called instead.
     */
    public static void setFeedbackFragment(final Callable openSuccess, final Callable openFail) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (application != null) {
                    if (openSuccess != null) openSuccess.call();
                } else {
                    if (errorCallback != null) {
                        errorCallback.onError(activity, "FeedbackAPI.init has not been called", ErrorCode.NOT_INIT);
                    }
                    if (openFail != null) openFail.call();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void cleanFeedbackFragment() {
        fragment = null;
    }

    public static void cleanActivity() {
        activity = null;
    }

    /** Replies only come from the feedback server, which this stand-in has none of: always 0. */
    public static void getFeedbackUnreadCount(final IUnreadCountCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(0));
    }

    /** The feedback page: what was written so far, an input and a send button. */
    public static class FeedbackFragment extends Fragment {
        private TextView history;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = inflater.getContext();
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            history = new TextView(context);
            final EditText input = new EditText(context);
            Button send = new Button(context);
            send.setText(android.R.string.ok);
            send.setOnClickListener(v -> {
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                synchronized (messages) {
                    messages.add(TextUtils.isEmpty(contactInfo) ? text : contactInfo + ": " + text);
                }
                input.setText("");
                showHistory();
            });
            root.addView(history, new LinearLayout.LayoutParams(-1, 0, 1f));
            root.addView(input, new LinearLayout.LayoutParams(-1, -2));
            root.addView(send, new LinearLayout.LayoutParams(-1, -2));
            showHistory();
            return root;
        }

        private void showHistory() {
            synchronized (messages) {
                history.setText(TextUtils.join("\n", messages));
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (leaveCallback != null) {
                try {
                    leaveCallback.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

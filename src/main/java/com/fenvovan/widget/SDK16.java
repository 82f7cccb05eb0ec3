package com.fenvovan.widget;

import android.annotation.TargetApi;
import android.view.View;

// postOnAnimation is available from SDK 16 on.
@TargetApi(16)
public class SDK16 {
    /**
     * Call only on API 16 or later; the runnable runs on the next animation frame.
     */
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}

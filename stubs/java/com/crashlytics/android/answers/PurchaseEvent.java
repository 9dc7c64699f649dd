// Stand-in for Crashlytics Answers (not served).
package com.crashlytics.android.answers;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {
    public PurchaseEvent putSuccess(boolean success) {
        return put("success", success);
    }
}

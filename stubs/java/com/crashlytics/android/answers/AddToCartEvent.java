// Stand-in for Crashlytics Answers (not served).
package com.crashlytics.android.answers;

public class AddToCartEvent extends AnswersEvent<AddToCartEvent> {
}

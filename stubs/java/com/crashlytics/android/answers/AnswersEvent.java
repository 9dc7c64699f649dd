// Stand-in for Crashlytics Answers (not served): an event is its attributes.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    /**
     * No limits are checked here, unlike Answers, which validates custom attributes.
     */
    final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    public T putItemId(String id) { return put("itemId", id); }

    public T putItemName(String name) { return put("itemName", name); }

    public T putItemType(String type) { return put("itemType", type); }

    public T putItemPrice(BigDecimal price) { return put("itemPrice", price); }

    public T putCurrency(Currency currency) { return put("currency", currency); }

    public T putCustomAttribute(String key, String value) { return put(key, value); }
}

/*
 * Builds an Intent that opens SupportActivity with a list of titled entries flattened into
 * numbered extras, and can start it straight away. Entries come from static factories that tag
 * each one with a type code for hidden, static or editable text.
 */
package com.rentanex.drivedroid.ui;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public class Support {
    // Entry types
    public static final int HIDDEN_TEXT = 0;
    public static final int STATIC_TEXT = 1;
    public static final int EDIT_TEXT = 2;

    public static class Entry {
        public String title;
        public int type;
        public String value;

        public Entry(String title, int type, String value) {
            this.title = title;
            this.type = type;
            this.value = value;
        }
    }

    /**
     * Entries become extras numbered from 0 in list order, e.g. the second entry's title goes
     * under "entry1_title". No count extra is written, and an empty list adds none.
     */
    public static Intent createSupportEmailIntent(Context context, List<Entry> entries) {
        Intent intent = new Intent(context, SupportActivity.class);

        int i = 0;
        for(Entry entry : entries) {
            intent.putExtra("entry" + i + "_title", entry.title);
            intent.putExtra("entry" + i + "_type", entry.type);
            intent.putExtra("entry" + i + "_value", entry.value);
            i++;
        }

        return intent;
    }

    /**
     * Builds the intent with the same context and starts it at once.
     */
    public static void sendSupportEmail(Context context, List<Entry> entries) {
        context.startActivity(createSupportEmailIntent(context, entries));
    }

    /**
     * Plain constructor wrapper that does not check the type against the three codes, so any int
     * passes through.
     */
    public static Entry entry(String title, int type, String value) {
        return new Entry(title, type, value);
    }

    public static Entry hiddenText(String title, String value) {
        return entry(title, HIDDEN_TEXT, value);
    }

    public static Entry staticText(String title, String value) {
        return entry(title, STATIC_TEXT, value);
    }

    /**
     * The given default is stored as the entry's value, the same field the other factories fill.
     */
    public static Entry editText(String title, String defaultValue) {
        return entry(title, EDIT_TEXT, defaultValue);
    }

    /**
     * Editable entry that starts empty.
     */
    public static Entry editText(String title) {
        return editText(title, "");
    }
}

/*
 * The final wizard step. It shows setup notes picked from the stored preferences and rendered from
 * an HTML string resource. close emits a CloseEvent. confirm emits a LogEvent and then a
 * SupportEvent pre-filled with a boot-success description and an empty free-text field, for
 * whoever subscribed through getEvents.
 */
package com.rentanex.drivedroid.ui.wizard;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.common.collect.ImmutableList;
import com.rentanex.drivedroid.EventProducer;
import com.rentanex.drivedroid.Preferences;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.ui.HtmlTagHandler;
import com.rentanex.drivedroid.ui.Support;
import com.rentanex.drivedroid.ui.events.CloseEvent;
import com.rentanex.drivedroid.ui.events.Event;
import com.rentanex.drivedroid.ui.events.LogEvent;
import com.rentanex.drivedroid.ui.events.SupportEvent;

import rx.Observable;
import rx.subjects.PublishSubject;

public class FinalFragment extends Fragment implements EventProducer {
    private PublishSubject<Event> events = PublishSubject.create();

    @Override
    public Observable<Event> getEvents() {
        return events;
    }

    protected TextView notes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the container's context, so the fragment must be inflated into a parent view; the
        // field is also read by the note selection below.
        preferences = new Preferences(container.getContext());
        View view = inflater.inflate(R.layout.wizardfinallayout, container, false);
        ButterKnife.inject(this, view);

        // CD-ROM switching takes precedence: with both flags set the usbcdrom notes are shown,
        // with only hardcoded CD-ROM set the cdrom notes, and with neither the usb notes.
        Spanned html = Html.fromHtml(
                getString(
                        preferences.isCdromSwitching()
                                ? R.string.wizard_final_notes_usbcdrom
                                : (preferences.isHardcodedCdrom()
                                ? R.string.wizard_final_notes_cdrom
                                : R.string.wizard_final_notes_usb)
                ),
                null,
                new HtmlTagHandler());

        // SPANNABLE keeps the spans produced by Html.fromHtml and the tag handler.
        notes.setText(html, TextView.BufferType.SPANNABLE);

        return view;
    }

    /**
     * Assigned in onCreateView, so it is null until the view has been created.
     */
    private Preferences preferences;

    public void close() {
        events.onNext(new CloseEvent());
    }

    public void confirm() {
        events.onNext(new LogEvent("confirm"));
        // Emitted after the LogEvent, so subscribers see the log entry before the support request.
        events.onNext(new SupportEvent(ImmutableList.of(
                Support.staticText("Description", "My PC boots correctly using DriveDroid on my Android device."),
                Support.editText("Additional information")
        )));
    }

}

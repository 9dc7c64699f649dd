/*
 * Runs the wizard step where the user tells how their computer recognized the phone, and reports
 * each choice as events. A USB or CD choice stores the hardcoded-cdrom preference, then emits a
 * log event and a positive event. The no-drive choice emits a negative event, and the support
 * choice emits a support form. All events go through one subject exposed by getEvents. Preferences
 * must be injected in onAttach before any button handler runs, and the buttons are bound in
 * onCreateView.
 */
package com.rentanex.drivedroid.ui.wizard;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.common.collect.ImmutableList;
import com.rentanex.drivedroid.DriveDroidApplication;
import com.rentanex.drivedroid.EventProducer;
import com.rentanex.drivedroid.Preferences;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.ui.Support;
import com.rentanex.drivedroid.ui.events.Event;
import com.rentanex.drivedroid.ui.events.LogEvent;
import com.rentanex.drivedroid.ui.events.NegativeEvent;
import com.rentanex.drivedroid.ui.events.PositiveEvent;
import com.rentanex.drivedroid.ui.events.SupportEvent;

import rx.Observable;
import rx.subjects.PublishSubject;

public class CheckOSFragment extends Fragment implements EventProducer {
    Preferences preferences;

    /**
     * A PublishSubject passes on only events emitted after a subscriber has attached, so a click
     * made before getEvents is subscribed reaches no one.
     */
    private PublishSubject<Event> events = PublishSubject.create();
    @Override
    public final Observable<Event> getEvents() {
        return events;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wizardcheckoslayout, container, false);
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This fills preferences before the view exists, so the choose methods never see it unset.
        DriveDroidApplication.getComponent(this).inject(this);
    }

    public final void chooseUsbDrive() {
        // The USB answer clears the hardcoded-cdrom flag and the CD answer sets it, before the
        // wizard is told to move on.
        preferences.setHardcodedCdrom(false);
        // The log event is emitted before the positive event, so subscribers record the choice
        // before reacting to the step's result.
        events.onNext(new LogEvent("checkos_usb"));
        events.onNext(new PositiveEvent());
    }

    public final void chooseCdDrive() {
        preferences.setHardcodedCdrom(true);
        events.onNext(new LogEvent("checkos_cdrom"));
        events.onNext(new PositiveEvent());
    }

    public final void retry() {
        events.onNext(new LogEvent("checkos_retry"));
        // The negative event carries no preference change, unlike the two drive choices.
        events.onNext(new NegativeEvent());
    }

    public final void showSupport() {
        events.onNext(new LogEvent("checkos_failed"));
        // The support form has one fixed problem statement followed by three free-text fields for
        // the user to fill in.
        events.onNext(new SupportEvent(ImmutableList.of(
                Support.staticText("Problem", "My OS could not recognize my phone on any PC."),
                Support.editText("What OS you were using"),
                Support.editText("What PCs you have tried"),
                Support.editText("Additional information"))));
    }
}

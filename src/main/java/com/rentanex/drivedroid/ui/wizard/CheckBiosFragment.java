/*
 * Wizard page that reports whether the PC booted from the device. proceed and support each push a
 * LogEvent and then a result event onto the events subject, which the host reads through
 * getEvents. Because events is a PublishSubject, only the subscribers present at click time
 * receive them.
 */
package com.rentanex.drivedroid.ui.wizard;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.common.collect.ImmutableList;
import com.rentanex.drivedroid.EventProducer;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.ui.Support;
import com.rentanex.drivedroid.ui.events.Event;
import com.rentanex.drivedroid.ui.events.LogEvent;
import com.rentanex.drivedroid.ui.events.PositiveEvent;
import com.rentanex.drivedroid.ui.events.SupportEvent;

import rx.Observable;
import rx.subjects.PublishSubject;

public class CheckBiosFragment extends Fragment implements EventProducer {

	private PublishSubject<Event> events;

	public CheckBiosFragment() {
		events = PublishSubject.create();
	}

	@Override
	public Observable<Event> getEvents() { return events; }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.wizardcheckbioslayout, container, false);
		ButterKnife.inject(this, view);
		return view;
	}

	public void proceed() {
		// Sent first so that a subscriber sees the log entry before the PositiveEvent.
		events.onNext(new LogEvent("boot_success"));
		events.onNext(new PositiveEvent());
	}

	public void support() {
		events.onNext(new LogEvent("checkos_failed"));
		// Builds the support request as one fixed problem description followed by three edit
		// fields for the user to fill in.
		events.onNext(new SupportEvent(ImmutableList.of(
			Support.staticText("Problem", "The PC booted into my main OS and not from the phone/tablet."),
			Support.editText("What OS you are using"),
			Support.editText("What PCs you have tried"),
			Support.editText("Additional information")
		)));
	}

}

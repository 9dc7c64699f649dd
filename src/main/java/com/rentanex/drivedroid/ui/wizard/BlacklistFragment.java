/*
 * Wizard page that looks up one device compatibility entry and shows a loading, failed, not found,
 * supported or unsupported page in a ViewFlipper to match. onAttach injects the entries stream
 * before onCreateView starts the lookup through load. Results reach the Observer methods on the
 * main thread, and the button handlers either push a PositiveEvent onto the events subject or
 * rerun load.
 */
package com.rentanex.drivedroid.ui.wizard;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.DriveDroidApplication;
import com.rentanex.drivedroid.EventProducer;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.models.data.DeviceCompatibilityEntry;
import com.rentanex.drivedroid.ui.events.Event;
import com.rentanex.drivedroid.ui.events.PositiveEvent;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorSingle;
import rx.subjects.PublishSubject;

public class BlacklistFragment extends Fragment implements EventProducer, Observer<DeviceCompatibilityEntry> {

	ViewFlipper flipper;
	TextView supportedMessage;
	TextView unsupportedMessage;

	private PublishSubject<Event> events;
	/**
	 * Assigned by the members injector during onAttach, which is why it is package-private.
	 */
	Observable<DeviceCompatibilityEntry> entries;

	/**
	 * Holds the latest lookup so onDestroyView can stop results from reaching views that are gone.
	 */
	private Subscription subscription;

	public BlacklistFragment() {
		events = PublishSubject.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Must run before onCreateView, because load subscribes to entries, which stays null until
		// this injection.
		DriveDroidApplication.getComponent(this).inject(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.wizardblacklistlayout, container, false);
		ButterKnife.inject(this, view);

		load();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		subscription.unsubscribe();
	}

	@Override
	public Observable<Event> getEvents() { return events; }

	public void skip() { events.onNext(new PositiveEvent()); }

	public void skip2() { events.onNext(new PositiveEvent()); }

	public void retry() {
		load();
	}

	public void proceed() { events.onNext(new PositiveEvent()); }

	public void proceed2() { events.onNext(new PositiveEvent()); }

	public void proceed3() { events.onNext(new PositiveEvent()); }

	/**
	 * findViewById gives the child view for the id, and indexOfChild turns it into the position
	 * that setDisplayedChild needs.
	 */
	private void showPage(int id) { flipper.setDisplayedChild(flipper.indexOfChild(flipper.findViewById(id))); }

	private void load() {
		DLog.log("Page.refresh");

		showPage(R.id.loading);

		// take(1) keeps the first entry, and OperatorSingle with a null default turns an empty
		// stream into a single null, shown as the not-found page. observeOn delivers on the main
		// thread because the handlers touch views.
		subscription = entries
				.take(1)
				.lift(new OperatorSingle<DeviceCompatibilityEntry>(null))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this);
	}

	@Override
	public void onCompleted() {

	}

	@Override
	public void onError(Throwable e) {
		showPage(R.id.failed);
	}

	@Override
	public void onNext(DeviceCompatibilityEntry o) {
		if (o == null) {
			showPage(R.id.notFound);
		} else {
			if (o.isSupported()) {
				setMessage(supportedMessage, o.getMessage());
				showPage(R.id.supported);
			} else {
				setMessage(unsupportedMessage, o.getMessage());
				showPage(R.id.unsupported);
			}
		}
	}

	/**
	 * A null message hides the view and clears its text, so an earlier load's text is not left
	 * behind.
	 */
	private static void setMessage(TextView view, String text) {
		if (text != null) {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setText("");
			view.setVisibility(View.GONE);
		}
	}

}

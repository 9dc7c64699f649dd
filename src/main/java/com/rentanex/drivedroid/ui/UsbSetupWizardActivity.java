/*
 * Runs a fixed eight-page setup wizard and shows one page fragment at a time in the layout's
 * container. The constructor builds a single event stream from all pages, treated as
 * EventProducers: each event is tagged with the fragment that produced it, moved to the main
 * thread, and kept only if that fragment is `currentFragment`. The stream is shared and split by
 * event type into handlers that page forward or back, jump to the root check page, send a support
 * email, finish the activity or record a log entry. `onCreate` shows page 0 and `onDestroy`
 * unsubscribes every handler. All page changes go through `setCurrentPageIndex`, which keeps
 * `currentPageIndex` and `currentFragment` in step.
 */
package com.rentanex.drivedroid.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.rentanex.drivedroid.EventProducer;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.Utils;
import com.rentanex.drivedroid.ui.events.CloseEvent;
import com.rentanex.drivedroid.ui.events.Event;
import com.rentanex.drivedroid.ui.events.LogEvent;
import com.rentanex.drivedroid.ui.events.NegativeEvent;
import com.rentanex.drivedroid.ui.events.NoRootEvent;
import com.rentanex.drivedroid.ui.events.PositiveEvent;
import com.rentanex.drivedroid.ui.events.SupportEvent;
import com.rentanex.drivedroid.ui.wizard.BlacklistFragment;
import com.rentanex.drivedroid.ui.wizard.CheckBiosFragment;
import com.rentanex.drivedroid.ui.wizard.CheckOSFragment;
import com.rentanex.drivedroid.ui.wizard.CheckRootFragment;
import com.rentanex.drivedroid.ui.wizard.ChooseUSBSystemFragment;
import com.rentanex.drivedroid.ui.wizard.ExplainUSBSystemFragment;
import com.rentanex.drivedroid.ui.wizard.FinalFragment;
import com.rentanex.drivedroid.ui.wizard.PluginUSBFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observables.BlockingObservable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public class UsbSetupWizardActivity extends Activity {

	/**
	 * The page now on screen; the event filter compares fragments against it by identity, so
	 * events from any other page are dropped.
	 */
	Fragment currentFragment;
	/**
	 * Event names from LogEvents in arrival order; `sendSupportEmail` joins them with newlines
	 * into one entry.
	 */
	final List<String> log = new ArrayList<String>();

	//region NavigationEvents
	final Action1<PositiveEvent> onPositiveEvent = new Action1<PositiveEvent>() {
		@Override
		public final void call(PositiveEvent event) {
			navigateNextPage();
		}
	};

	final Action1<NegativeEvent> onNegativeEvent = new Action1<NegativeEvent>() {
		@Override
		public final void call(NegativeEvent event) {
			navigatePreviousPage();
		}
	};

	final Action1<SupportEvent> onSupportEvent = new Action1<SupportEvent>() {
		@Override
		public final void call(SupportEvent event) {
			sendSupportEmail(event.entries);
		}
	};

	final Action1<NoRootEvent> onNoRootEvent = new Action1<NoRootEvent>() {
		@Override
		public final void call(NoRootEvent event) {
			// Looks up the same instance held in `checkRootFragment`, which is index 1 in
			// `pageFragments`, so the wizard returns to that page from wherever it is.
			setCurrentPageIndex(pageFragments.indexOf(checkRootFragment));
		}
	};

	final Action1<CloseEvent> onCloseEvent = new Action1<CloseEvent>() {
		@Override
		public final void call(CloseEvent event) {
			finish();
		}
	};
	final Action1<LogEvent> onLogEvent = new Action1<LogEvent>() {
		@Override
		public final void call(LogEvent event) {
			log.add(event.eventName);
		}
	};
	//endregion

	//region Pages
	final CheckRootFragment checkRootFragment = new CheckRootFragment();
	/**
	 * List order is the navigation order, and index 0 is the start page. Each fragment is created
	 * once per activity, so paging back reattaches the same instance.
	 */
	final List<Fragment> pageFragments = ImmutableList.<Fragment>of(
		new BlacklistFragment(),
		checkRootFragment,
		new PluginUSBFragment(),
		new ExplainUSBSystemFragment(),
		new ChooseUSBSystemFragment(),
		new CheckOSFragment(),
		new CheckBiosFragment(),
		new FinalFragment());

	/**
	 * -1 means no page is shown yet, so the first call with 0 differs from it and counts as a
	 * forward move.
	 */
	int currentPageIndex = -1;
	//endregion

	//region Subscriptions
	final CompositeSubscription subscriptions;
	//endregion

	public UsbSetupWizardActivity() {
		/* Events of all pages, tagged with their page and passed on only while that page is shown */
		Observable<Event> events = AndroidObservable.bindActivity(this,
			Observable.merge(
				BlockingObservable.from(
					Utils.castTo(EventProducer.class, Observable.from(pageFragments))
						.map(new Func1<EventProducer, Observable<Pair<Fragment, Event>>>() {
							@Override
							public final Observable<Pair<Fragment, Event>> call(final EventProducer producer) {
								return producer.getEvents()
									.map(new Func1<Event, Pair<Fragment, Event>>() {
										@Override
										public final Pair<Fragment, Event> call(Event event) {
											return Pair.create((Fragment) producer, event);
										}
									});
							}
						}))
					.toIterable())
			.share()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.filter(new Func1<Pair<Fragment, Event>, Boolean>() {
					@Override
					public final Boolean call(Pair<Fragment, Event> value) {
						// Reference comparison against the page on screen, evaluated on the main
						// thread after `observeOn`.
						return value.first == currentFragment;
					}
				})
				.map(new Func1<Pair<Fragment, Event>, Event>() {
					@Override
					public final Event call(Pair<Fragment, Event> value) {
						return value.second;
					}
				})
				// One queue for all handlers, so each event reaches every handler before the next
				// one, and a log entry is kept before the page changes or the email is built.
				.share();

		// Every handler subscription is collected here so that `onDestroy` can drop them together.
		subscriptions = Subscriptions.from(
			Utils.castTo(PositiveEvent.class, events).subscribe(onPositiveEvent),
			Utils.castTo(NegativeEvent.class, events).subscribe(onNegativeEvent),
			Utils.castTo(SupportEvent.class, events).subscribe(onSupportEvent),
			Utils.castTo(CloseEvent.class, events).subscribe(onCloseEvent),
			Utils.castTo(NoRootEvent.class, events).subscribe(onNoRootEvent),
			Utils.castTo(LogEvent.class, events).subscribe(onLogEvent));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.wizardlayout);
		ButterKnife.inject(this);

		/* Set start page */
		setCurrentPageIndex(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends all handler subscriptions, so no page event can reach this activity after
		// destruction.
		subscriptions.unsubscribe();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean recognized = true;

		switch(item.getItemId()) {
			case android.R.id.home:
				// The action-bar up button behaves like back: it goes to the previous page, or
				// finishes on the first page.
				onBackPressed();
				break;
			default:
				recognized = super.onOptionsItemSelected(item);
				break;
		}

		return recognized;
	}

	@Override
	public void onBackPressed() {
		// From index 0 there is no previous page, so back closes the wizard.
		if(getCurrentPageIndex() > 0)
			navigatePreviousPage();
		else
			finish();
	}

	public void sendSupportEmail(List<Support.Entry> entries) {
		// The caller's entries are copied into a new list with a final entry named "log" that
		// holds the collected event names, and that list is passed to the support email intent.
		startActivity(
			Support.createSupportEmailIntent(this,
			Lists.newArrayList(Iterables.concat(entries, Lists.newArrayList(new Support.Entry("log", 0, Utils.join(log, "\n")))))
			).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
	}

	//region Pages
	public void setCurrentPageIndex(int newPageIndex) {
		// Asking for the index already shown does nothing: no transaction and no back stack entry.
		if (currentPageIndex != newPageIndex) {
			// Direction picks the animation pair. For example, going from 3 to 1 gives false and
			// uses `slide_from_right`/`slide_to_left`, while going from -1 to 0 is forward.
			boolean forward = newPageIndex > currentPageIndex;

			Fragment newFragment = pageFragments.get(newPageIndex);

			currentPageIndex = newPageIndex;

			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction = (forward ? transaction.setCustomAnimations(R.animator.slide_from_left, R.animator.slide_to_right) :
				transaction.setCustomAnimations(R.animator.slide_from_right, R.animator.slide_to_left));

			// The previous page is detached before `replace`; it stays referenced in
			// `pageFragments` for later reuse.
			if(currentFragment != null)
				transaction = transaction.detach(currentFragment);
			transaction = transaction.replace(R.id.container, newFragment);
			if(newFragment != null)
				transaction = transaction.attach(newFragment);

			currentFragment = newFragment;

			// Each page change adds a back stack entry. `commitAllowingStateLoss` lets the commit
			// go through even after the activity's state has been saved.
			transaction.addToBackStack(null).commitAllowingStateLoss();
		}
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public int getPageCount() {
		return pageFragments.size();
	}

	public void navigateNextPage() {
		// Stops at the last page, index 7 of 8; there is no wrap-around.
		if (getCurrentPageIndex() + 1 < getPageCount())
			setCurrentPageIndex(getCurrentPageIndex() + 1);
	}

	public void navigatePreviousPage() {
		// Stops at index 0; back at that point is handled by `onBackPressed` instead.
		if (getCurrentPageIndex() - 1 >= 0)
			setCurrentPageIndex(getCurrentPageIndex() - 1);
	}
	//endregion
}

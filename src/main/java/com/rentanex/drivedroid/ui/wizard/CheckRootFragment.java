/*
 * Checks whether root access can be obtained, showing the init, loading or failed panel in a
 * ViewFlipper. acquireRoot runs a command through RootShell asynchronously and observes it on the
 * main thread, with the fragment itself as observer. Any emitted item sends a positive event, and
 * an error switches to the failed panel. The subscription is kept in loadSubscription so the
 * cancel button and onDestroyView can stop it. The proceed button also emits a positive event
 * directly, without a check.
 */
package com.rentanex.drivedroid.ui.wizard;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.rentanex.drivedroid.EventProducer;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.RootShell;
import com.rentanex.drivedroid.ui.HtmlTagHandler;
import com.rentanex.drivedroid.ui.events.Event;
import com.rentanex.drivedroid.ui.events.PositiveEvent;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.Subscriptions;

public class CheckRootFragment extends Fragment implements EventProducer, Observer<Object> {
    ViewFlipper flipper;
    TextView failed_description;
    private PublishSubject<Event> events = PublishSubject.create();
    /**
     * This starts as an empty subscription, so cancel or onDestroyView can call unsubscribe before
     * any check has run.
     */
    Subscription loadSubscription = Subscriptions.empty();

    @Override
    public final Observable<Event> getEvents() {
        return events;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wizardcheckrootlayout, container, false);
        ButterKnife.inject(this, v);

        // Every new view starts on the init panel until the user asks for root.
        showChild(R.id.init);

        // The text set by the layout is read back and parsed as HTML. HtmlTagHandler handles tags
        // that Html does not know, so the failure panel shows formatted text.
        failed_description.setText(
                Html.fromHtml(
                        failed_description.getText().toString(),
                        null,
                        new HtmlTagHandler()
                 ),
                TextView.BufferType.SPANNABLE);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops a check still in flight so its result cannot call showChild on a flipper whose
        // view is gone.
        loadSubscription.unsubscribe();
    }

    public final void proceed() {
        events.onNext(new PositiveEvent());
    }

    public final void showChild(int viewId) {
        // The id must name a direct child of the flipper, since indexOfChild only finds direct
        // children.
        flipper.setDisplayedChild(flipper.indexOfChild( flipper.findViewById(viewId)));
    }

    @Override
    public final void onNext(Object o) {
        // The item's content is never inspected; any output from the root shell counts as success.
        events.onNext(new PositiveEvent());
    }

    /**
     * Completion does nothing, because success is already reported from onNext.
     */
    @Override
    public final void onCompleted() {

    }

    @Override
    public final void onError(Throwable e) {
        showChild(R.id.failed);
    }

    public final void acquireRoot() {
        // A trivial command run through the root shell tells whether root access is available
        loadSubscription = AndroidObservable
                .bindFragment(this, RootShell.runAsync("echo"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);

        // Delivery is posted to the main thread through observeOn, so this loading panel is shown
        // before onNext or onError can replace it.
        showChild(R.id.loading);
    }
}

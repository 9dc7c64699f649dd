/*
 * A wizard step that only shows its layout. The injected click listener on the proceed button
 * calls proceed, which emits a PositiveEvent to subscribers of getEvents so the wizard can move
 * on.
 */
package com.rentanex.drivedroid.ui.wizard;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.rentanex.drivedroid.EventProducer;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.ui.events.Event;
import com.rentanex.drivedroid.ui.events.PositiveEvent;

import rx.Observable;
import rx.subjects.PublishSubject;

public class PluginUSBFragment extends Fragment implements EventProducer {
    private PublishSubject<Event> events = PublishSubject.create();

    @Override
    public Observable<Event> getEvents() {
        return events;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizardpluginusblayout, container, false);
        // Installs the proceed button's click listener; no view fields are bound.
        ButterKnife.inject(this, view);

        return view;
    }

    /**
     * Only subscribers attached at click time receive the event, because events is a
     * PublishSubject.
     */
    public void proceed() {
        events.onNext(new PositiveEvent());
    }

}

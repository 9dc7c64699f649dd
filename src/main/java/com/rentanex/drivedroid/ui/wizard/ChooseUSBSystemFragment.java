/*
 * A wizard step that lists the known USB system definitions, lets the user pick one and then hosts
 * a bundled disk image on every logical unit using that system. onCreateView maps
 * UsbSystem.definitions to view models and sorts them on an I/O thread, then fills the recycler
 * view on the main thread. A click on a row calls hostSystem. hostSystem first subscribes to
 * preparedImage, which copies the image asset to the configured image directory. It then starts
 * hosting on each unit and waits for IMAGE_HOSTED broadcasts. The flipper shows the scanning, main
 * or hosting panel through showView, and outcomes reach the wizard as NoRootEvent or PositiveEvent
 * on the events subject.
 */
package com.rentanex.drivedroid.ui.wizard;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.rentanex.drivedroid.EventProducer;
import com.rentanex.drivedroid.LogicalUnit;
import com.rentanex.drivedroid.Preferences;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.RootNotAvailableException;
import com.rentanex.drivedroid.UsbService;
import android.support.v7.widget.DividerItemDecoration;
import com.rentanex.drivedroid.ui.adapters.UsbSystemRecyclerViewAdapter;
import com.rentanex.drivedroid.ui.events.Event;
import com.rentanex.drivedroid.ui.events.NoRootEvent;
import com.rentanex.drivedroid.ui.events.PositiveEvent;
import com.rentanex.drivedroid.ui.holders.OnViewHolderClickEvent;
import com.rentanex.drivedroid.ui.holders.UsbSystemViewHolder;
import com.rentanex.drivedroid.usb.UsbModes;
import com.rentanex.drivedroid.usb.UsbSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorNotImplementedException;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.internal.operators.OperatorTakeLast;
import rx.internal.operators.OperatorToObservableList;
import rx.internal.operators.OperatorToObservableSortedList;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class ChooseUSBSystemFragment extends Fragment implements EventProducer {
    /**
     * Subject behind getEvents; as a PublishSubject it only delivers events to subscribers that
     * are already attached when onNext is called.
     */
    protected PublishSubject<Event> events = PublishSubject.create();


    @Override
    public Observable<Event> getEvents() {
        return events;
    }

    /**
     * Set by the view injector in onCreateView and nulled by its reset, so showView only works
     * between those two calls.
     */
    protected ViewFlipper flipper;

    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizardchooseusbsystemlayout, container, false);
        // Must run before the recycler view is configured below, because it is what assigns
        // recyclerView and flipper.
        ButterKnife.inject(this, view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // The scanning panel stays visible until the sorted list arrives in onNext.
        showView(R.id.scanning_systems);

        // bindFragment ties delivery to this fragment, so results are passed on only while it is
        // attached to its activity.
        AndroidObservable.bindFragment(this,
                Observable.from(UsbSystem.definitions)
                        .map(new Func1<UsbSystem.Definition, com.rentanex.drivedroid.models.view.UsbSystem>() {
                            @Override
                            public com.rentanex.drivedroid.models.view.UsbSystem call(
                                    UsbSystem.Definition def) {
                                return new com.rentanex.drivedroid.models.view.UsbSystem(def.getName(), def.getDescription(), def.getParameter(), def.getSupportLevel());
                            }
                        })
                        .lift(new OperatorToObservableSortedList<com.rentanex.drivedroid.models.view.UsbSystem>(UsbSystem.definitions.length))
        )
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<com.rentanex.drivedroid.models.view.UsbSystem>>() {

            @Override
            public void onCompleted() {

            }

            // A missing root is turned into a NoRootEvent for the wizard; any other error is
            // rethrown wrapped around the original exception, not the unwrapped cause.
            @Override
            public void onError(Throwable e) {
                // unwrap OnErrorNotImplementedException to find the actual cause
                Throwable t = e;
                while (t instanceof OnErrorNotImplementedException)
                    t = t.getCause();

                if (t instanceof RootNotAvailableException) {
                    events.onNext(new NoRootEvent());
                    return;
                }

                throw new OnErrorNotImplementedException(e);
            }

            @Override
            public void onNext(List<com.rentanex.drivedroid.models.view.UsbSystem> systems) {
                // Switches from the scanning panel to the list once the systems are known.
                showView(R.id.main);

                // A new adapter is created for each emitted list; with the sorted-list operator
                // this happens once per subscription.
                UsbSystemRecyclerViewAdapter adapter = new UsbSystemRecyclerViewAdapter(systems);
                recyclerView.setAdapter(adapter);

                adapter.clicks().subscribe(new Action1<OnViewHolderClickEvent>() {
                    @Override
                    public void call(OnViewHolderClickEvent event) {
                        // The cast assumes the adapter only produces UsbSystemViewHolder
                        // instances.
                        UsbSystemViewHolder holder = (UsbSystemViewHolder) event.holder;
                        hostSystem(holder.getSystem());
                    }
                });
            }
        });

        return view;
    }

    /**
     * Cold observable: each subscription copies the drivedroid.img asset again into the configured
     * image directory, emits the file once and completes. It calls getActivity when subscribed, so
     * it must be subscribed while the fragment is attached.
     */
    private Observable<File> preparedImage = Observable.create(new Observable.OnSubscribe<File>() {

        @Override
        public void call(Subscriber<? super File> subscriber) {

            Context context = getActivity();
            Preferences preferences = new Preferences(context);
            File imageDirectory = preferences.getImageDirectory();

            File file = new File(imageDirectory, "drivedroid.img");

            //noinspection ResultOfMethodCallIgnored
            imageDirectory.mkdirs();

            // If the directory could not be created, opening the file below throws IOException and
            // the failure reaches the subscriber through onError.
            try {
                InputStream is = context.getAssets().open("drivedroid.img");

                try {
                    // Mode rw creates the file if needed and writes from offset zero over any
                    // existing content.
                    RandomAccessFile rw = new RandomAccessFile(file, "rw");

                    try {
                        byte[] buffer = new byte[4096];
                        int read;
                        // Copies in 4 KiB chunks until read returns -1 at end of stream.
                        while ((read = is.read(buffer)) > 0)
                            rw.write(buffer, 0, read);

                        // For example, a 1 MiB asset leaves the file extended to 4,194,304 bytes,
                        // while a 5 MiB asset keeps its own length because setLength is only
                        // called to grow.
                        if (rw.length() < 0x400000) // pad the image to at least 4 MiB
                            rw.setLength(0x400000);
                    } finally {
                        // The nested finally blocks close both the file and the asset stream even
                        // when the copy fails.
                        rw.close();
                    }
                } finally {
                    is.close();
                }
            } catch(IOException e) {
                // The return skips onNext and onCompleted, so a failed copy never hands on a file.
                subscriber.onError(e);
                return;
            }

            subscriber.onNext(file);
            subscriber.onCompleted();
        }
    });

    /**
     * Shows the hosting panel, then prepares the image and hosts it on every logical unit. On
     * completion it emits PositiveEvent; on error it returns to the list without emitting
     * anything.
     */
    final void hostSystem(final com.rentanex.drivedroid.models.view.UsbSystem system) {
        showView(R.id.hosting_image);

        AndroidObservable.bindFragment(this, preparedImage
                .flatMap(new Func1<File, Observable<Intent>>() {
                    @Override
                    public Observable<Intent> call(final File image) {
                        // All logical units are gathered into one list first, because the unit
                        // count sets how many broadcasts each waiter takes.
                        return LogicalUnit.observeAll().lift(OperatorToObservableList.<LogicalUnit>instance()).flatMap(new Func1<List<LogicalUnit>, Observable<Intent>>() {
                            @Override
                            public Observable<Intent> call(List<LogicalUnit> units) {
                                final List<Observable<Intent>> observables = new ArrayList<Observable<Intent>>();

                                // host the image on every logical unit, each answered by an IMAGE_HOSTED broadcast;
                                // every waiter sees every unit's broadcast, so each waits for all of them
                                for (int i = 0; i < units.size(); i++) {
                                    // Each waiter takes unit-count IMAGE_HOSTED broadcasts and
                                    // maps them to null, since only completion matters. For
                                    // example, with 2 units there are 2 waiters, and each
                                    // completes after seeing 2 broadcasts.
                                    Observable<Intent> observable = AndroidObservable.fromLocalBroadcast(
                                            getActivity(),
                                            new IntentFilter("IMAGE_HOSTED"))
                                            .take(units.size()).cache()
                                            .map(new Func1<Intent, Intent>() {
                                                @Override
                                                public Intent call(Intent intent) {
                                                    return null;
                                                }
                                            }).cache();

                                    // Passes the chosen system id, mass-storage mode, the unit
                                    // index i and the prepared image path to the service.
                                    UsbService.startHostImage(getActivity(), system.id, UsbModes.massStorage.toString(), i, false, false, image.getAbsolutePath());
                                    observables.add(observable);
                                }

                                // The merge completes only after every waiter has completed, and
                                // takeLast(1) reduces the output to a single null followed by
                                // completion. With no units the merge completes at once, and
                                // PositiveEvent follows without anything being hosted.
                                return Observable.merge(observables).lift(new OperatorTakeLast<Intent>(1)).cache();
                            }
                        });
                    }
                })
                .cache()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Intent>() {
                    @Override
                    public void onCompleted() {
                        events.onNext(new PositiveEvent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        showView(R.id.main);
                    }

                    // Values are always null here, so nothing is done with them.
                    @Override
                    public void onNext(Intent host) {
                    }
                });
    }

    /**
     * The id must belong to a direct child of the flipper; otherwise indexOfChild returns -1.
     */
    public void showView(int view) {
        flipper.setDisplayedChild(flipper.indexOfChild(flipper.findViewById(view)));
    }

}

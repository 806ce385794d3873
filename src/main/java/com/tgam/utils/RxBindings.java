/*
 * Wraps a TextView's text changes and a View's focus changes as RxJava 1 Observables, with a
 * listener attached per subscription and removed on unsubscribe. Both use unsafeCreate, so
 * subscribers are not wrapped in SafeSubscriber, and the isUnsubscribed checks are what stop late
 * emissions.
 */
package com.tgam.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

/**
 * Views as observables, on the main thread. Each subscription holds the view's listener until it
 * unsubscribes.
 */
public final class RxBindings {

    private RxBindings() {
    }

    /**
     * The current text on subscribe, then the text after each change.
     */
    public static Observable<CharSequence> textChanges(final TextView view) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<CharSequence>() {
            @Override
            public void call(final Subscriber<? super CharSequence> subscriber) {
                final TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Guards the gap between an unsubscribe and the watcher's removal.
                        if (!subscriber.isUnsubscribed()) subscriber.onNext(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                view.addTextChangedListener(watcher);
                // The removal is registered before the first emission, so an unsubscribe from
                // inside that onNext still removes the watcher.
                subscriber.add(Subscriptions.create(() -> view.removeTextChangedListener(watcher)));
                // The current text is emitted after the watcher is attached, so no change between
                // the two steps is missed.
                subscriber.onNext(view.getText());
            }
        });
    }

    /**
     * Each focus change of the view (true on gain); nothing on subscribe.
     */
    public static Observable<Boolean> focusChanges(final View view) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // A View holds one focus listener, so a second subscription replaces the first,
                // and this replaces any listener set elsewhere.
                view.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!subscriber.isUnsubscribed()) subscriber.onNext(hasFocus);
                });
                // Setting the listener to null also drops any listener installed after this
                // subscription.
                subscriber.add(Subscriptions.create(() -> view.setOnFocusChangeListener(null)));
            }
        });
    }
}

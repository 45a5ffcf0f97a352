/*
 * Wraps a ShakeSensor. The constructor creates the sensor and routes its shake callback to
 * onShake. start and stop register and unregister the sensor, and stop also clears the held
 * disposables.
 */
package app.net;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 摇一摇 处理
 */

public class ShakeManager {

    public Context context;

    public ShakeSensor sensorShaker;


    public CompositeDisposable disposables;


    public ShakeManager(final Context context) {

        this.context = context;

        // initSensor runs before disposables is assigned, so disposables is still null while
        // initSensor runs.
        initSensor();

        this.disposables = new CompositeDisposable();

    }

    public final void initSensor() {

        sensorShaker = new ShakeSensor(context);

        sensorShaker.setListener(() -> onShake());

    }


    public final void onShake() {
    }

    public void stop() {

        sensorShaker.unregister();

        // clear disposes the current subscriptions but leaves the container usable for later
        // additions.
        disposables.clear();
    }

    public void start() {

        sensorShaker.register();
    }

}

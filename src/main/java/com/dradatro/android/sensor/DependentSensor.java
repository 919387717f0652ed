package com.dradatro.android.sensor;

import com.dradatro.android.events.sensor.SensorEvent;

import gueei.binding.Observable;
import gueei.binding.Observer;

/**
 * A sensor that computes its values from another observable (for example the location
 * controller): connecting subscribes to it, disconnecting unsubscribes.
 *
 * @param <T> the event type this sensor sends
 * @param <V> the event type of the observable it depends on
 */
public abstract class DependentSensor<T extends SensorEvent, V> extends Sensor<T> implements Observer {
    protected final Observable<V> sourceObservable;

    public DependentSensor(SourceCategory category, SourceType type, SensorConnectMoment connectMoment, Class<T> valueType, Observable<V> sourceObservable) {
        super(category, type, connectMoment, valueType);
        this.sourceObservable = sourceObservable;
    }

    @Override
    public void connect() {
        this.sourceObservable.subscribe(this);
        this.connected = true;
    }

    @Override
    public void disconnect() {
        this.sourceObservable.unsubscribe(this);
        this.connected = false;
    }
}

package com.dradatro.android.service.impl;

/**
 * A module of DradatroService. The service attaches all modules, then registers their event
 * listeners; on destroy it unregisters them, then detaches them.
 */
public interface ServiceItem {

    void attach(DradatroService service);

    void detach();

    void register(DradatroService service);

    void unregister(DradatroService service);
}

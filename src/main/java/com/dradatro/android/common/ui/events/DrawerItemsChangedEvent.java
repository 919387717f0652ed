package com.dradatro.android.common.ui.events;

/**
 * Posted on the default EventBus when the app's drawer items change; the drawer reloads them.
 */
public class DrawerItemsChangedEvent {
}

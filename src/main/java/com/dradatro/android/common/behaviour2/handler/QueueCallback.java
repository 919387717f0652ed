package com.dradatro.android.common.behaviour2.handler;

/**
 * Marker interface with no methods. BehaviourQueueHandler implements it and sets its listener to
 * itself.
 */
public interface QueueCallback
{
}

/*
 * Declares no methods; implementing it only adds a type.
 */
package com.dradatro.android.common.behaviour.handler;

public interface QueueCallback
{
}

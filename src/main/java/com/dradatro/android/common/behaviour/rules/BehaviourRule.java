package com.dradatro.android.common.behaviour.rules;

public abstract class BehaviourRule {

	/**
	 * The threshold to reach in order to call this rule satisfied.
	 * 
	 * @return threshold
	 */
	public abstract Long getThreshold();

	public abstract boolean isSatisfied();

}

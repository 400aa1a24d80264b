/*
 * Records one rule set change with fixed fields; only the action and the new value have getters.
 */
package com.telvizo.genepanel.entities;

import java.io.Serializable;

/**
 * One change of a rule set, with the time it was made.
 */
public class AuditTrailEntry implements Serializable {

	private static final long serialVersionUID = 1L;
	private final long ruleSetId;
	private final String action;
	private final String newValue;
	private final String oldValue;
	/**
	 * Set when the object is built, not when it is added to an audit trail.
	 */
	private final long time = System.currentTimeMillis();

	public AuditTrailEntry(long ruleSetId_, String action_, String newValue_, String oldValue_) {
		ruleSetId = ruleSetId_;
		action = action_;
		newValue = newValue_;
		oldValue = oldValue_;
	}

	public String getAction() {
		return action;
	}

	public String getNewValue() {
		return newValue;
	}
}

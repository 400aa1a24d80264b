package com.telvizo.genepanel.entities;

/**
 * The actions a rule entry can come from.
 */
public enum ActionName implements IAction {
	SUPPRESS("Suppress"), RECATEGORIZATON("Re-categorization"), HGVS_CODING("HGVS Coding");

	private final String actionName;

	ActionName(String actionName_) {
		actionName = actionName_;
	}

	@Override
	public String getActionName() {
		return actionName;
	}
}

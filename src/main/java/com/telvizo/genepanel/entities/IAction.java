package com.telvizo.genepanel.entities;

/**
 * An action that the triage table can take on an entry.
 */
public interface IAction {

	String getActionName();
}

package com.telvizo.framework.command;

/**
 * Runs on the event thread once a command task has finished.
 */
public interface PostCommandAction {

	boolean execute();
}

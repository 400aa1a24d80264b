/*
 * Builds the shared command manager the first time it is asked for and registers three command
 * names on it.
 */
package com.telvizo.genepanel.bean.utils;

import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.worker.RuleEntryVCFImportWorker;
import com.telvizo.framework.worker.SaveUpdateRuleSetWorker;

/**
 * Holds the one command manager of the program, with the rule set commands registered.
 */
public class MostUsedBeans {

	private static CommandManager commandManager;

	/**
	 * Synchronized, so two first callers cannot each build a manager. The save and update names
	 * map to the same worker type, and each task gets a new worker from its constructor reference.
	 */
	public static synchronized CommandManager getCommandManager() {
		if (commandManager == null) {
			commandManager = new CommandManager();
			commandManager.register("importRuleEntryVCF", RuleEntryVCFImportWorker::new);
			commandManager.register("saveRuleSetAction", SaveUpdateRuleSetWorker::new);
			commandManager.register("updateRuleSetAction", SaveUpdateRuleSetWorker::new);
		}
		return commandManager;
	}
}

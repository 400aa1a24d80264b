package com.telvizo.framework.command;

import com.telvizo.genepanel.utility.Messages;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * Runs a command on its context in the background. A command that returns false or throws leaves
 * its failure text under ERROR_MSG; the post command action, if set, runs when the task is done.
 */
public class CommandTask extends Task<Boolean, Void> {

	private final String commandName;
	private final Work command;
	private final CommandContext commandContext;
	private PostCommandAction postCommandAction;

	public CommandTask(String commandName_, Work command_, CommandContext commandContext_) {
		super(Application.getInstance());
		commandName = commandName_;
		command = command_;
		commandContext = commandContext_;
	}

	@Override
	protected Boolean doInBackground() {
		try {
			if (command.execute(commandContext)) {
				return true;
			}
			commandContext.put("ERROR_MSG", Messages.applyPattern(152613, new Object[] { commandName, "" }));
		} catch (Exception e) {
			e.printStackTrace();
			commandContext.put("ERROR_MSG", Messages.applyPattern(152613, new Object[] { commandName, String.valueOf(e.getMessage()) }));
		}
		return false;
	}

	@Override
	protected void finished() {
		if (postCommandAction != null) {
			postCommandAction.execute();
		}
	}

	public CommandContext getCommandContext() {
		return commandContext;
	}

	public void setPostCommandAction(PostCommandAction postCommandAction_) {
		postCommandAction = postCommandAction_;
	}
}

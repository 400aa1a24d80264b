package com.telvizo.framework.command;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Hands out a new task for a command registered by name.
 */
public class CommandManager {

	private final Map<String, Supplier<Work>> commands = new HashMap<>();

	public void register(String name_, Supplier<Work> command_) {
		commands.put(name_, command_);
	}

	public CommandTask getCommandTask(String name_, Map<String, Object> params_) {
		return new CommandTask(name_, commands.get(name_).get(), new CommandContext(params_));
	}
}

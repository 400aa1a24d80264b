package com.telvizo.framework.command;

import java.util.Map;

import org.apache.commons.chain.impl.ContextBase;

/**
 * The context a command runs on, filled from the parameter map of its task.
 */
public class CommandContext extends ContextBase {

	private static final long serialVersionUID = 1L;

	public CommandContext(Map<String, Object> params_) {
		super(params_);
	}
}

package com.telvizo.framework.command;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * A command whose job runs on the context it is given. A false result means the job failed.
 */
public abstract class Work implements Command {

	public abstract boolean doJob(Context context_);

	@Override
	public boolean execute(Context context_) throws Exception {
		return doJob(context_);
	}
}

package com.telvizo.genepanel.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The auto-suppress rules of a rule set, for variants or for CNVs.
 */
public class AutoSuppressVariant implements Serializable {

	private static final long serialVersionUID = 1L;
	private final List<RuleEntry> ruleEntries = new ArrayList<>();

	/**
	 * @return 1 when added, 0 when an equal entry is already there
	 */
	public int addAutoSuppressVariant(RuleEntry ruleEntry_) {
		if (ruleEntries.contains(ruleEntry_)) {
			return 0;
		}
		ruleEntries.add(ruleEntry_);
		return 1;
	}

	public List<RuleEntry> getRuleEntries() {
		return ruleEntries;
	}
}

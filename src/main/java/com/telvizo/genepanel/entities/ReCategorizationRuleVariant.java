package com.telvizo.genepanel.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The re-categorization rules of a rule set, by the action they came from.
 */
public class ReCategorizationRuleVariant implements Serializable {

	private static final long serialVersionUID = 1L;
	private final Map<String, List<RuleEntry>> ruleEntries = new LinkedHashMap<>();

	/**
	 * @return 1 when added, 0 when an equal entry is already there
	 */
	public int addReCategorizationVariant(String action_, RuleEntry ruleEntry_) {
		if (getRuleEntries().contains(ruleEntry_)) {
			return 0;
		}
		ruleEntries.computeIfAbsent(action_, action -> new ArrayList<>()).add(ruleEntry_);
		return 1;
	}

	public List<RuleEntry> getRuleEntries() {
		List<RuleEntry> all = new ArrayList<>();
		ruleEntries.values().forEach(all::addAll);
		return all;
	}
}

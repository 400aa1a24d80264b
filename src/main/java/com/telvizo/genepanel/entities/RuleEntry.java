/*
 * Holds one rule's position, alleles, categories and table flags, and defines when two rules count
 * as the same. Ordering and equality both come from one comparator chain: action name, then
 * RuleSetComparator, then old value, then new value. RuleSet's containment checks and TreeMap keys
 * therefore treat entries that rank equal as duplicates. The action name is fixed at construction;
 * the action column starts equal to it and can be changed.
 */
package com.telvizo.genepanel.entities;

import com.telvizo.genepanel.util.comparator.RuleSetComparator;
import com.telvizo.genepanel.utility.Messages;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One rule: an auto-suppress rule for a variant or a CNV, or a re-categorization rule. Start is
 * stored 0-based for variant and re-categorization rules.
 */
public class RuleEntry implements Serializable, Comparable<RuleEntry> {

	private static final long serialVersionUID = 1L;
	/**
	 * Null texts sort before any non-null text, so entries without categories can be compared
	 * without throwing.
	 */
	private static final Comparator<String> TEXT = Comparator.nullsFirst(Comparator.naturalOrder());
	/**
	 * This order also drives equals, so any change here changes which entries count as duplicates
	 * in a rule set.
	 */
	private static final Comparator<RuleEntry> ORDER = Comparator.comparing(RuleEntry::getActionName, TEXT)
			.thenComparing(new RuleSetComparator()).thenComparing(RuleEntry::getOldValue, TEXT)
			.thenComparing(RuleEntry::getNewValue, TEXT);

	private final String actionName;
	private String chr;
	private long start;
	private long stop;
	private String ref;
	private String allele;
	private String type = "";
	private String oldValue;
	private String newValue;
	private String action;
	private String actionColumn;
	private boolean selected;
	/**
	 * New entries start filtered, which matches what the rule book page sets on every refresh.
	 */
	private boolean filtered = true;
	private boolean highlight;
	private int ruleType;
	private int ruleState;
	private boolean suppressed;
	private final Map<String, Object> annotations = new HashMap<>();
	private String errorIfAny = "";

	public RuleEntry(String actionName_) {
		actionName = actionName_;
		actionColumn = actionName_;
	}

	public String getActionName() {
		return actionName;
	}

	public boolean isAutoSuppressRule() {
		return ActionName.SUPPRESS.getActionName().equals(actionName);
	}

	public boolean isReCategorizationRule() {
		return ActionName.RECATEGORIZATON.getActionName().equals(actionName);
	}

	/**
	 * True only when type exactly equals one of three message texts, compared case-sensitively.
	 */
	public boolean isCNVEntry() {
		return Arrays.asList(Messages.getMessage(152073), Messages.getMessage(152074), Messages.getMessage(152075)).contains(type);
	}

	/**
	 * A ruleType of -1 marks an old entry; the default 0 means not old.
	 */
	public boolean isOldEntry() {
		return ruleType == -1;
	}

	public String getChr() {
		return chr;
	}

	public void setChr(String chr_) {
		chr = chr_;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start_) {
		start = start_;
	}

	public long getStop() {
		return stop;
	}

	public void setStop(long stop_) {
		stop = stop_;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref_) {
		ref = ref_;
	}

	public String getAllele() {
		return allele;
	}

	public void setAllele(String allele_) {
		allele = allele_;
	}

	public String getType() {
		return type;
	}

	public void setType(String type_) {
		type = type_;
	}

	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue_) {
		oldValue = oldValue_;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue_) {
		newValue = newValue_;
	}

	/**
	 * @return the table's Action text: the action name, with the categories for a
	 *         re-categorization rule, unless another text was set
	 */
	public String getAction() {
		if (action != null) {
			return action;
		}
		// Example: a re-categorization rule with old value A and new value B gives
		// "Re-categorization (A -> B)"; a null category prints as "null".
		return isReCategorizationRule() ? actionName + " (" + oldValue + " -> " + newValue + ")" : actionName;
	}

	public void setAction(String action_) {
		action = action_;
	}

	public String getActionColumn() {
		return actionColumn;
	}

	public void setActionColumn(String actionColumn_) {
		actionColumn = actionColumn_;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected_) {
		selected = selected_;
	}

	public boolean isFiltered() {
		return filtered;
	}

	public void setFiltered(boolean filtered_) {
		filtered = filtered_;
	}

	public boolean isHighlight() {
		return highlight;
	}

	public void setHighlight(boolean highlight_) {
		highlight = highlight_;
	}

	public void setRuleType(int ruleType_) {
		ruleType = ruleType_;
	}

	public int getRuleState() {
		return ruleState;
	}

	public void setRuleState(int ruleState_) {
		ruleState = ruleState_;
	}

	public void setSuppressd(boolean suppressed_) {
		suppressed = suppressed_;
	}

	public Map<String, Object> getAnnotations() {
		return annotations;
	}

	public String getErrorIfAny() {
		return errorIfAny;
	}

	public void setErrorIfAny(String errorIfAny_) {
		errorIfAny = errorIfAny_;
	}

	@Override
	public int compareTo(RuleEntry other_) {
		return ORDER.compare(this, other_);
	}

	@Override
	public boolean equals(Object other_) {
		// Any RuleEntry that the ordering ranks as equal counts as equal, whatever its other
		// fields hold.
		return other_ instanceof RuleEntry && compareTo((RuleEntry) other_) == 0;
	}

	@Override
	public int hashCode() {
		// Uses action name, position, alleles and categories; type, the action texts and the flags
		// are left out.
		return Objects.hash(actionName, chr, start, stop, ref, allele, oldValue, newValue);
	}

	@Override
	public String toString() {
		// Example: action Suppress, chr1, start 99, stop 100, ref A, allele G and type 0 give
		// "Suppress chr1:99-100 A>G 0".
		String text = actionName + " " + chr + ":" + start + "-" + stop + " " + ref + ">" + allele + " " + type;
		return isReCategorizationRule() ? text + " " + oldValue + " -> " + newValue : text;
	}
}

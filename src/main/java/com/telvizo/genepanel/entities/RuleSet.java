package com.telvizo.genepanel.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A named set of rules for one genome build, with its audit trail.
 */
public class RuleSet implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final AtomicLong LAST_ID = new AtomicLong();

	public enum RuleSetVariantType {
		VARIANT_AUTOSUPPRESS, CNV_AUTOSUPPRESS, RECATEGORIZATION
	}

	private final long ruleSetID = LAST_ID.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
	private String ruleSetName;
	private String genomeBuild;
	private AutoSuppressVariant variantAutoSuppress = new AutoSuppressVariant();
	private AutoSuppressVariant cnvAutoSuppress = new AutoSuppressVariant();
	private ReCategorizationRuleVariant reCategorizationRule = new ReCategorizationRuleVariant();
	private RuleSetAudit ruleSetAudit = new RuleSetAudit();

	public long getRuleSetID() {
		return ruleSetID;
	}

	public String getRuleSetName() {
		return ruleSetName;
	}

	public void setRuleSetName(String ruleSetName_) {
		ruleSetName = ruleSetName_;
	}

	public String getGenomeBuild() {
		return genomeBuild;
	}

	public void setGenomeBuild(Object genomeBuild_) {
		genomeBuild = genomeBuild_ == null ? null : genomeBuild_.toString();
	}

	public AutoSuppressVariant getVariantAutoSuppress() {
		return variantAutoSuppress;
	}

	public void setVariantAutoSuppress(AutoSuppressVariant variantAutoSuppress_) {
		variantAutoSuppress = variantAutoSuppress_;
	}

	public AutoSuppressVariant getCnvAutoSuppress() {
		return cnvAutoSuppress;
	}

	public void setCnvAutoSuppress(AutoSuppressVariant cnvAutoSuppress_) {
		cnvAutoSuppress = cnvAutoSuppress_;
	}

	public ReCategorizationRuleVariant getReCategorizationRule() {
		return reCategorizationRule;
	}

	public void setReCategorizationRule(ReCategorizationRuleVariant reCategorizationRule_) {
		reCategorizationRule = reCategorizationRule_;
	}

	public RuleSetAudit getRuleSetAudit() {
		return ruleSetAudit;
	}

	public void setRuleSetAudit(RuleSetAudit ruleSetAudit_) {
		ruleSetAudit = ruleSetAudit_;
	}

	/**
	 * @return all rules: variant auto-suppress, CNV auto-suppress, then re-categorization
	 */
	public List<RuleEntry> getRuleEntries() {
		List<RuleEntry> all = new ArrayList<>(variantAutoSuppress.getRuleEntries());
		all.addAll(cnvAutoSuppress.getRuleEntries());
		all.addAll(reCategorizationRule.getRuleEntries());
		return all;
	}

	/**
	 * Puts the entry into the part that fits its kind.
	 * @return 1 when added, 0 when an equal entry is already there
	 */
	public int addRuleEntry(RuleEntry ruleEntry_) {
		if (ruleEntry_.isReCategorizationRule()) {
			return reCategorizationRule.addReCategorizationVariant(ruleEntry_.getActionColumn(), ruleEntry_);
		}
		return (ruleEntry_.isCNVEntry() ? cnvAutoSuppress : variantAutoSuppress).addAutoSuppressVariant(ruleEntry_);
	}

	public void addRuleEntries(List<RuleEntry> ruleEntries_) {
		ruleEntries_.forEach(this::addRuleEntry);
	}

	public boolean isRuleEntryExist(RuleEntry ruleEntry_) {
		return getRuleEntries().contains(ruleEntry_);
	}

	/**
	 * Adds each entry without an error that is not there yet, with an audit entry naming the file.
	 * @return the entries not added: those with an error and those already there
	 */
	public List<RuleEntry> addRulesInRuleMap(String vcfPath_, List<RuleEntry> ruleEntries_, boolean isRecategorized_) {
		List<RuleEntry> notAdded = new ArrayList<>();
		String action = isRecategorized_ ? "IMPORT_RECATEGORIZATION_VCF" : "IMPORT_VCF";
		for (RuleEntry ruleEntry : ruleEntries_) {
			if (!ruleEntry.getErrorIfAny().isEmpty() || addRuleEntry(ruleEntry) == 0) {
				notAdded.add(ruleEntry);
			} else {
				ruleSetAudit.addAudit(new AuditTrailEntry(ruleSetID, action, ruleEntry + " from " + vcfPath_, ""));
			}
		}
		return notAdded;
	}

	@Override
	public String toString() {
		return ruleSetName + " (" + genomeBuild + ")";
	}
}

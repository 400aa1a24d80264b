/*
 * Builds a rule set from the rule entries chosen in the chain context and either saves it as a new
 * set or updates an existing set by name. doJob takes the entry list, set name, genome build and
 * update flag from the context, and uses only entries whose isSelected() is true. In update mode
 * only the name and the chosen entries go to RuleSetUtil.updateRuleSet. Otherwise the entries are
 * added to a new set, audit records are written for the set and for each entry, and the set is
 * saved. A failed save or update shows an error through RuleSetUtil.
 */
package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.entities.AuditTrailEntry;
import com.telvizo.genepanel.entities.AutoSuppressVariant;
import com.telvizo.genepanel.entities.ReCategorizationRuleVariant;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.entities.RuleSetAudit;
import com.telvizo.genepanel.util.RuleSetUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.chain.Context;

public class SaveUpdateRuleSetWorker extends Work {
	
	@Override
	public boolean doJob(Context context_) {
		
		boolean isSuccess = true;
		Object selectedRules = context_.get("SELECTED_RULES_MAP");
		Object genomeBuild = context_.get("GENOME_BUILD");
		Object ruleSetName = context_.get("SELECTED_RULE_SET_NAME");
		// A missing value or anything other than "true" means a new set is created.
		Boolean isUpdateRuleSet = Boolean.valueOf(String.valueOf(context_.get("IS_UPDATE_RULE_SET")));
		// If the list or the name is missing, nothing is saved and isSuccess stays true, so no
		// error is shown.
		if(selectedRules != null && ruleSetName != null && (selectedRules instanceof List<?>)) {
			List<RuleEntry> finalRuleEntries = new ArrayList<RuleEntry>();
				RuleSet rs = new RuleSet();
				rs.setRuleSetName(String.valueOf(ruleSetName));
				rs.setReCategorizationRule(new ReCategorizationRuleVariant());
				rs.setCnvAutoSuppress(new AutoSuppressVariant());
				rs.setVariantAutoSuppress(new AutoSuppressVariant());
				rs.setRuleSetAudit(new RuleSetAudit());
				rs.setGenomeBuild(genomeBuild);
				@SuppressWarnings("unchecked")
				List<RuleEntry> selectedRuleList = (List<RuleEntry>)selectedRules;
				selectedRuleList.forEach(rule->{
					if(rule.isSelected()) {
						if(isUpdateRuleSet) {
							finalRuleEntries.add(rule);
						} else {
							rs.addRuleEntry(rule);
						}
					}
				});
			
				if(isUpdateRuleSet) {
					isSuccess = RuleSetUtil.updateRuleSet(String.valueOf(ruleSetName), finalRuleEntries);
				} else {
					// The set-level audit record is added before the per-entry records, and both
					// are in the set's audit when it is saved.
					rs.getRuleSetAudit().addAudit(new AuditTrailEntry(rs.getRuleSetID(),"ADDED_NEW_RULESET_FROM_TRIAGE",rs.getRuleSetName(),""));
					addEntryInAuditTrail(selectedRuleList,rs);
					isSuccess = RuleSetUtil.saveRuleSet(rs);
				}
		}
		if(!isSuccess) { RuleSetUtil.showRuleSetErrorMessageIfRequired(); }
		return isSuccess;
	
	}
	
	/**
	 * Applies the same isSelected test as doJob, so the audit matches the entries added to the
	 * set: one record per entry, carrying its toString text.
	 */
	private void addEntryInAuditTrail(List<RuleEntry> selectedRuleList, RuleSet ruleSet) {
		
		selectedRuleList.forEach(rule->{
			if(rule.isSelected()) {
				AuditTrailEntry auditTrailEntry = new AuditTrailEntry(ruleSet.getRuleSetID(),"SAVE_RULE_SET_FROM_TRIAGE",rule.toString(),"");
				ruleSet.getRuleSetAudit().addAudit(auditTrailEntry);
			}
		});
		
	}	

}

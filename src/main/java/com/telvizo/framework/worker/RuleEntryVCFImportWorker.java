/*
 * Reads rule entries from the VCF file named in the chain context and merges them into the
 * context's current rule set. RuleSetUtil parses the file against the set's genome build, and the
 * list returned by addRulesInRuleMap is treated as the error list. That list is split by
 * annotation markers into reference-error and category-error entries. The user may choose to add
 * the reference-error entries anyway. The remaining errors go back into the context as message
 * text, an error count and a failure flag.
 */
package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.util.RuleSetUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.apache.commons.chain.Context;

public class RuleEntryVCFImportWorker  extends Work {

	public boolean doJob(Context context_) {
		
		Object vcfFile = context_.get("SELECTED_RULE_ENTRY_VCF_FILE");
		if(vcfFile != null) {  
			long time = System.currentTimeMillis();
			log("Rule Set entry VCF import started ");
			Object currentRuleSet = context_.get("CURRENT_RULE_SET");
			if(currentRuleSet != null && (currentRuleSet instanceof RuleSet)) {
				RuleSet rs = (RuleSet)currentRuleSet;
				String filePath = String.valueOf(vcfFile);
				// The flag can be any object: String.valueOf followed by Boolean.valueOf turns a
				// missing value or anything other than "true" (any case) into false.
				boolean isRecategorization=Boolean.valueOf(String.valueOf(context_.get("isRecategorizationVCF")));
				List<RuleEntry> importedRules = RuleSetUtil.getRuleEntryListFromVCF(filePath,isRecategorization,rs.getGenomeBuild());
				log("Total time required to read/collect Rule Entries List from VCF : " + PipelineUtil.getTotalTime(time,System.currentTimeMillis()));
				long addTime = System.currentTimeMillis();
				// The returned entries are handled below as errors: their count becomes
				// NO_OF_ERRORS and each one's getErrorIfAny text goes into the message.
				List<RuleEntry> addedEntries = rs.addRulesInRuleMap(filePath,importedRules,isRecategorization);
				log("Total time required for Adding new entries in old Entries list and in audit " +PipelineUtil.getTotalTime(addTime, System.currentTimeMillis()));
				// Removes the marker annotation from each matched entry as it is collected; the
				// entries themselves stay in addedEntries.
				List<RuleEntry> refErrorRuleEntryList = addedEntries.stream()
								.filter(re->(Boolean.valueOf(String.valueOf(re.getAnnotations().get("IS_REF_ERROR_ENTRY")))))
								.map(re->{re.getAnnotations().remove("IS_REF_ERROR_ENTRY"); return re;})
								.collect(Collectors.toList());
				// Category-error entries are only counted, to detect the case where every imported
				// entry has this error; they are never added to the set.
				List<RuleEntry> catErrorRuleEntryList = addedEntries.stream()
						.filter(re->(Boolean.valueOf(String.valueOf(re.getAnnotations().get("IS_CAT_ERROR_ENTRY")))))
						.map(re->{re.getAnnotations().remove("IS_CAT_ERROR_ENTRY"); return re;})
						.collect(Collectors.toList());
				String showErrorMsg = getErrorMessages(refErrorRuleEntryList);
				// Unless the user confirms, the ref-error entries stay in addedEntries and are reported
				// as errors.
				int answer = JOptionPane.NO_OPTION;
				
				if( showErrorMsg != null && !refErrorRuleEntryList.isEmpty() ) {
					answer = PipelineUtil.showDialog(Messages.getMessage(152370),showErrorMsg, Messages.getMessage(150813), true,false,Long.valueOf(refErrorRuleEntryList.size()));
				}
				if( answer == JOptionPane.YES_OPTION ) {
					rs.addRuleEntries(refErrorRuleEntryList);
					addedEntries.removeAll(refErrorRuleEntryList);
				} 
				// If every imported entry came back in error, for example 5 imported and 5
				// returned, the import is flagged as failed. Reference-error entries the user
				// accepted were already removed, so accepting them can avoid this flag.
				if(addedEntries != null && addedEntries.size() == importedRules.size()) {
					context_.put("Failed", true);
				}
				String errorMsg = getErrorMessages(addedEntries);
				// When all imported entries are category errors, for example 3 of 3, the per-entry
				// messages are replaced by a single general message.
				if(importedRules.size() == catErrorRuleEntryList.size() && catErrorRuleEntryList.size() > 0)
				{
					errorMsg = Messages.getMessage(152389)+"\n";
				}
				log("Total time required for Import Rule Set VCF " + PipelineUtil.getTotalTime(time,System.currentTimeMillis()));
				context_.put("IMPORT_ERRORS_IF_ANY", errorMsg);
				context_.put("NO_OF_ERRORS", addedEntries.size());
			}
		}
		// Returns true on every path, including a missing file or rule set, in which case nothing
		// is written back to the context.
		return true;
	}

	private void log(String msg_) {
		System.out.println(msg_);		
	}
	
	private String getErrorMessages(List<RuleEntry> entriesErrorList) {
		return entriesErrorList.stream().map(errorEntry->errorEntry.getErrorIfAny()+"\n").collect(Collectors.joining());
	}

}

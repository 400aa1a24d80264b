/*
 * Validates rule entries against an indexed FASTA reference and builds RuleEntry objects from VCF
 * lines and triage action maps. It also saves and loads rule sets with Java serialization. Store
 * failures are not thrown; they leave a message in the static ruleSetError, which
 * showRuleSetErrorMessageIfRequired shows and then clears. The static dirty flag is shared with
 * the main window, whose title is redrawn on each change to the flag.
 */
package com.telvizo.genepanel.util;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.AuditTrailEntry;
import com.telvizo.genepanel.entities.IAction;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.entities.RuleSet.RuleSetVariantType;
import com.telvizo.genepanel.utility.ChromosomeUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;

import htsjdk.samtools.SAMException;
import htsjdk.samtools.reference.IndexedFastaSequenceFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Rule entry validation, VCF reading and the rule set store: one serialized file per rule set in
 * the folder named by the system property rulesets.dir.
 */
public class RuleSetUtil {

	private static final String RULE_SET_FILE_SUFFIX = ".ruleset";
	/**
	 * Holds the last failure reason; each failure overwrites the one before, so only the latest is
	 * shown.
	 */
	private static String ruleSetError;
	/**
	 * Only one flag exists for the whole program; setRuleBookPageDirty does not use its rule set
	 * argument.
	 */
	private static boolean ruleBookPageDirty;

	public static Vector<String> getRuleSetTableModelColumnVector() {
		// Builds seven column header texts in a new Vector on each call, so a caller may change
		// it.
		return new Vector<>(Arrays.asList(Messages.getMessage(150828), Messages.getMessage(152061), Messages.getMessage(152109),
				Messages.getMessage(152081), Messages.getMessage(152080), Messages.getMessage(152078), Messages.getMessage(150255)));
	}

	/**
	 * @return a new entry for each key and each of its actions: a suppress rule for SUPPRESS, a
	 *         re-categorization rule for the others
	 */
	public static List<RuleEntry> getRuleSetEntryListFromActionMap(TreeMap<RuleEntry, List<IAction>> actionMap_) {
		List<RuleEntry> ruleEntries = new ArrayList<>();
		// Keys come out in the TreeMap's RuleEntry order, and each action yields its own entry, so
		// a key with two actions gives two rules.
		actionMap_.forEach((key, actions) -> actions.forEach(action -> {
			boolean isSuppress = ActionName.SUPPRESS.getActionName().equals(action.getActionName());
			// Any action other than SUPPRESS, HGVS_CODING included, becomes a re-categorization
			// rule; the action column keeps which action it was.
			RuleEntry ruleEntry = new RuleEntry((isSuppress ? ActionName.SUPPRESS : ActionName.RECATEGORIZATON).getActionName());
			convertIntoRuleEntry(key, ruleEntry);
			ruleEntry.setOldValue(key.getOldValue());
			ruleEntry.setNewValue(key.getNewValue());
			ruleEntry.setActionColumn(action.getActionName());
			ruleEntries.add(ruleEntry);
		}));
		return ruleEntries;
	}

	public static boolean isRuleEntriesSelected(List<RuleEntry> ruleEntries_) {
		// False for an empty list.
		return ruleEntries_.stream().anyMatch(RuleEntry::isSelected);
	}

	/**
	 * Copies chr, start, stop, ref, allele and type.
	 */
	public static void convertIntoRuleEntry(RuleEntry from_, RuleEntry to_) {
		// Old and new categories, action texts, flags and annotations are not copied.
		to_.setChr(from_.getChr());
		to_.setStart(from_.getStart());
		to_.setStop(from_.getStop());
		to_.setRef(from_.getRef());
		to_.setAllele(from_.getAllele());
		to_.setType(from_.getType());
	}

	/**
	 * Checks an entry against the build's reference. Start and stop are 1-based as typed. A hard
	 * error, or a ref that differs from the reference (IS_REF_ERROR_ENTRY) or an alt equal to the
	 * ref (IS_ALT_ERROR_ENTRY), sets errorIfAny, prefixed with the line number when lineNo is not
	 * negative, and returns false.
	 */
	public static boolean isValidEntry(RuleEntry ruleEntry_, String start_, String stop_, RuleSetVariantType ruleType_, long lineNo_, String genomeBuild_) {
		// Only CNV rules use stop; variant and re-categorization rules derive their last base from
		// the length of ref.
		boolean isCNV = ruleType_ == RuleSetVariantType.CNV_AUTOSUPPRESS;
		String chr = ruleEntry_.getChr();
		String ref = Objects.toString(ruleEntry_.getRef(), "");
		String allele = Objects.toString(ruleEntry_.getAllele(), "");
		// Text that is not 1 to 18 digits becomes -1, so it fails the start check below; a bad CNV
		// stop fails the stop check.
		long start = toNumber(start_);
		long stop = toNumber(stop_);
		String error = null;
		// Checks run in this order: chromosome name, start, CNV stop, then the reference. The
		// first hard failure wins and the later checks are skipped.
		if (!Arrays.asList(ChromosomeUtil.getChrNames()).contains(chr)) {
			error = Messages.applyPattern(152602, new Object[] { chr });
		} else if (start < 1) {
			error = Messages.getMessage(152603);
		} else if (isCNV && stop <= start) {
			error = Messages.getMessage(152604);
		} else {
			// The reference path is read on each call from the system property reference.<build>,
			// for example reference.GRCh37.
			String path = System.getProperty("reference." + genomeBuild_);
			try (IndexedFastaSequenceFile reference = new IndexedFastaSequenceFile(Paths.get(path == null ? "" : path))) {
				// Example: start 100 and ref ACG give last 102, the 1-based position of ref's
				// final base; CNV rules use stop instead.
				long last = isCNV ? stop : start + ref.length() - 1;
				// An unknown contig, or a last base past the contig's length, is a hard error that
				// carries chr and last.
				if (!reference.getIndex().hasIndexEntry(chr) || last > reference.getIndex().getIndexEntry(chr).getSize()) {
					error = Messages.applyPattern(152605, new Object[] { chr, String.valueOf(last) });
				} else if (!isCNV && !(ref.matches("[ACGTN]+") && allele.matches("[ACGTN]+"))) {
					error = Messages.getMessage(152606);
				} else if (!isCNV) {
					List<String> softErrors = new ArrayList<>();
					// htsjdk's getSubsequenceAt takes 1-based inclusive bounds, so start and last
					// are passed as typed.
					String bases = reference.getSubsequenceAt(chr, start, last).getBaseString();
					// Case is ignored, so lower-case (soft-masked) reference bases still match.
					if (!bases.equalsIgnoreCase(ref)) {
						ruleEntry_.getAnnotations().put("IS_REF_ERROR_ENTRY", true);
						softErrors.add(Messages.applyPattern(152607, new Object[] { ref, bases.toUpperCase(), chr, String.valueOf(start) }));
					}
					if (allele.equals(ref)) {
						ruleEntry_.getAnnotations().put("IS_ALT_ERROR_ENTRY", true);
						softErrors.add(Messages.getMessage(152608));
					}
					// Both soft errors can apply at once; they are joined with a space into one
					// message.
					error = softErrors.isEmpty() ? null : String.join(" ", softErrors);
				}
			} catch (IOException | SAMException e) {
				// Any IOException or SAMException while reading the reference or its index is
				// reported as one error naming the build.
				error = Messages.applyPattern(152609, new Object[] { genomeBuild_ });
			}
		}
		if (error == null) {
			return true;
		}
		ruleEntry_.setErrorIfAny(lineNo_ >= 0 ? lineError(lineNo_, error) : error);
		return false;
	}

	private static String lineError(long lineNo_, String error_) {
		return Messages.applyPattern(152601, new Object[] { String.valueOf(lineNo_), error_ });
	}

	private static long toNumber(String text_) {
		// Example: " 42 " gives 42, while null, "", "-5", "4.2" and any 19-digit text give -1, so
		// Long.parseLong can never overflow here.
		return text_ != null && text_.trim().matches("[0-9]{1,18}") ? Long.parseLong(text_.trim()) : -1;
	}

	/**
	 * Reads one entry per ALT allele of each data line, validated with its line number. A
	 * re-categorization VCF gives OLD_CATEGORY and NEW_CATEGORY in INFO ('_' for a space); a
	 * missing or unknown one is flagged IS_CAT_ERROR_ENTRY.
	 */
	public static List<RuleEntry> getRuleEntryListFromVCF(String path_, boolean isRecategorized_, String genomeBuild_) {
		List<RuleEntry> ruleEntries = new ArrayList<>();
		List<String> categories = Arrays.asList(PipelineUtil.getCategoryNames());
		String actionName = (isRecategorized_ ? ActionName.RECATEGORIZATON : ActionName.SUPPRESS).getActionName();
		RuleSetVariantType ruleType = isRecategorized_ ? RuleSetVariantType.RECATEGORIZATION : RuleSetVariantType.VARIANT_AUTOSUPPRESS;
		try (BufferedReader reader = Files.newBufferedReader(Paths.get(path_))) {
			long lineNo = 0;
			// lineNo counts every physical line, headers and blanks included, so error messages
			// point at the file's own line.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				lineNo++;
				if (line.startsWith("#") || line.trim().isEmpty()) {
					continue;
				}
				String[] columns = line.split("\t");
				// A line with fewer than five tab columns gives an entry that holds only the
				// action name and a line error, so it still reaches the caller's not-added list.
				if (columns.length < 5) {
					RuleEntry ruleEntry = new RuleEntry(actionName);
					ruleEntry.setErrorIfAny(lineError(lineNo, Messages.getMessage(152611)));
					ruleEntries.add(ruleEntry);
					continue;
				}
				Map<String, String> info = new HashMap<>();
				// INFO is the eighth column. A key without "=" maps to an empty string, and
				// underscores in values become spaces, so A_B gives "A B".
				for (String field : columns.length > 7 ? columns[7].split(";") : new String[0]) {
					String[] keyValue = field.split("=", 2);
					info.put(keyValue[0], keyValue.length > 1 ? keyValue[1].replace('_', ' ') : "");
				}
				// POS stays 1-based here; the entry stores it minus one, matching the 0-based
				// start that RuleEntry keeps.
				long start = toNumber(columns[1]);
				// A multi-allelic line yields one entry for each ALT, and each entry is validated
				// separately.
				for (String allele : columns[4].split(",")) {
					RuleEntry ruleEntry = new RuleEntry(actionName);
					// Adds a chr prefix when it is absent, so "1" and "chr1" both become chr1.
					ruleEntry.setChr(columns[0].startsWith("chr") ? columns[0] : "chr" + columns[0]);
					ruleEntry.setStart(start - 1);
					ruleEntry.setRef(columns[3]);
					ruleEntry.setAllele(allele);
					// type is the sign of the length change: ref A with alt AT gives "1", alt A
					// gives "0", and ref AT with alt A gives "-1".
					ruleEntry.setType(String.valueOf(Integer.signum(allele.length() - columns[3].length())));
					ruleEntries.add(ruleEntry);
					if (isRecategorized_) {
						String oldCategory = info.get("OLD_CATEGORY");
						String newCategory = info.get("NEW_CATEGORY");
						// OLD_CATEGORY may be "*" or a known category, and NEW_CATEGORY must be
						// known. A missing key gives null and fails this check; such entries skip
						// reference validation.
						if (!("*".equals(oldCategory) || categories.contains(oldCategory)) || !categories.contains(newCategory)) {
							ruleEntry.getAnnotations().put("IS_CAT_ERROR_ENTRY", true);
							ruleEntry.setErrorIfAny(lineError(lineNo, Messages.getMessage(152610)));
							continue;
						}
						ruleEntry.setOldValue(oldCategory);
						ruleEntry.setNewValue(newCategory);
					}
					// Stop is POS plus ref length (POS 100, ref ACG gives 103). It is only checked
					// for CNV rules, which this reader never makes.
					isValidEntry(ruleEntry, columns[1], String.valueOf(start + columns[3].length()), ruleType, lineNo, genomeBuild_);
				}
			}
		} catch (IOException e) {
			// A read failure ends the loop, and the entries read so far are still returned.
			e.printStackTrace();
		}
		return ruleEntries;
	}

	private static File getRuleSetsDir() {
		// Without rulesets.dir, the folder is rulesets under the user's home directory.
		return new File(System.getProperty("rulesets.dir", new File(System.getProperty("user.home"), "rulesets").getPath()));
	}

	/**
	 * Writes the rule set to its file, named by its ID. On a failure the reason is kept.
	 */
	public static boolean saveRuleSet(RuleSet ruleSet_) {
		File dir = getRuleSetsDir();
		// Creates missing folders; if that fails, the write below reports it as an IOException.
		dir.mkdirs();
		// The file is named by the rule set ID, so saving again overwrites the same file and
		// renaming never creates a new one.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, ruleSet_.getRuleSetID() + RULE_SET_FILE_SUFFIX)))) {
			out.writeObject(ruleSet_);
			return true;
		} catch (IOException e) {
			// Only the reason is kept here; the caller decides whether to show it.
			ruleSetError = Messages.applyPattern(152614, new Object[] { ruleSet_, e.getMessage() });
			return false;
		}
	}

	/**
	 * Adds the entries that the saved rule set of that ID lacks, with an audit entry each, and
	 * saves it. An unknown ID keeps the reason and returns false.
	 */
	public static boolean updateRuleSet(String ruleSetId_, List<RuleEntry> ruleEntries_) {
		// Loads every saved rule set to find the ID, and compares IDs as text.
		RuleSet ruleSet = getAllRuleSets().stream().filter(saved -> String.valueOf(saved.getRuleSetID()).equals(ruleSetId_)).findFirst().orElse(null);
		if (ruleSet == null) {
			ruleSetError = Messages.applyPattern(152615, new Object[] { ruleSetId_ });
			return false;
		}
		for (RuleEntry ruleEntry : ruleEntries_) {
			// A duplicate returns 0 from addRuleEntry and gets no audit entry. Entries that carry
			// an error text are still added here.
			if (ruleSet.addRuleEntry(ruleEntry) == 1) {
				ruleSet.getRuleSetAudit().addAudit(new AuditTrailEntry(ruleSet.getRuleSetID(), "UPDATE_RULE_SET_FROM_TRIAGE", ruleEntry.toString(), ""));
			}
		}
		// Returns the save result, so a failed write also leaves its reason in ruleSetError.
		return saveRuleSet(ruleSet);
	}

	private static List<RuleSet> getAllRuleSets() {
		List<RuleSet> ruleSets = new ArrayList<>();
		// listFiles gives null when the folder is missing or unreadable; that case is treated as
		// no files.
		File[] files = getRuleSetsDir().listFiles((dir, name) -> name.endsWith(RULE_SET_FILE_SUFFIX));
		for (File file : files == null ? new File[0] : files) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				ruleSets.add((RuleSet) in.readObject());
			} catch (IOException | ClassNotFoundException e) {
				ruleSetError = Messages.applyPattern(152616, new Object[] { file, e.getMessage() });
			}
		}
		// Sorted by ID, and IDs come from creation time, so the list is roughly in creation order.
		ruleSets.sort(Comparator.comparingLong(RuleSet::getRuleSetID));
		return ruleSets;
	}

	public static List<String> getAllRuleSetDisplayNames() {
		return getAllRuleSets().stream().map(RuleSet::toString).collect(Collectors.toList());
	}

	public static List<RuleSet> getRuleSetsByGenomeBuild(String genomeBuild_) {
		// Uses Objects.equals, so a null build matches rule sets whose build is null.
		return getAllRuleSets().stream().filter(ruleSet -> Objects.equals(genomeBuild_, ruleSet.getGenomeBuild())).collect(Collectors.toList());
	}

	/**
	 * Shows the kept reason of the last failure once, on the event thread.
	 */
	public static void showRuleSetErrorMessageIfRequired() {
		// Clears the reason before the dialog is queued, so a failure that happens while the
		// dialog waits keeps its own reason.
		String error = ruleSetError;
		ruleSetError = null;
		if (error != null) {
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(MainApp.mainFrame, error, Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE));
		}
	}

	public static boolean isRuleBookPageDirty() {
		return ruleBookPageDirty;
	}

	/**
	 * Sets the rule book page's unsaved-changes flag, which the page shows.
	 */
	public static void setRuleBookPageDirty(boolean dirty_, RuleSet ruleSet_) {
		ruleBookPageDirty = dirty_;
		// Redraws the title at once; MainApp skips this until both the frame and the page exist.
		MainApp.showRuleBookTitle();
	}
}

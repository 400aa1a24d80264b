/*
 * Checks RuleSetUtil.isValidEntry on chr1 suppress entries for the CNV and variant rule types,
 * comparing the error text it writes into the entry and the annotation keys it adds against
 * expected strings. Hard errors come alone and add no annotation, while the ref and alt mismatches
 * are reported together and each adds its own key.
 */
package com.telvizo.genepanel.util;

import static org.junit.Assert.*;

import com.telvizo.Ui;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet.RuleSetVariantType;

import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class RuleSetUtilTest {

	@BeforeClass
	public static void startApp() throws Exception {
		Ui.start();
	}

	/**
	 * Validates with line number 7 and asserts that the returned flag is true exactly when the
	 * error text is empty. It returns the error text followed by the annotation keys, and the
	 * TreeSet sorts the keys so their order in the string is fixed.
	 */
	private static String check(String ref_, String allele_, String start_, String stop_, RuleSetVariantType ruleType_, String genomeBuild_) {
		RuleEntry ruleEntry = new RuleEntry(ActionName.SUPPRESS.getActionName());
		ruleEntry.setChr("chr1");
		ruleEntry.setRef(ref_);
		ruleEntry.setAllele(allele_);
		boolean valid = RuleSetUtil.isValidEntry(ruleEntry, start_, stop_, ruleType_, 7, genomeBuild_);
		assertEquals(valid, ruleEntry.getErrorIfAny().isEmpty());
		return ruleEntry.getErrorIfAny() + new TreeSet<>(ruleEntry.getAnnotations().keySet());
	}

	@Test
	public void isValidEntryReportsTheFirstHardErrorOrTheSoftOnes() {
		RuleSetVariantType cnv = RuleSetVariantType.CNV_AUTOSUPPRESS;
		RuleSetVariantType variant = RuleSetVariantType.VARIANT_AUTOSUPPRESS;
		assertEquals("[]", check(null, null, "1", "40", cnv, "GRCh37"));
		// A stop equal to the start is refused, because the stop has to be strictly greater.
		assertEquals("Line 7: The stop position must be a number above the start position.[]", check(null, null, "5", "5", cnv, "GRCh37"));
		// Stop 40 passes on chr1, but 41 is reported outside it.
		assertEquals("Line 7: Position 41 is outside chromosome chr1 of the reference genome.[]", check(null, null, "1", "41", cnv, "GRCh37"));
		assertEquals("Line 7: The start position must be a number of at least 1.[]", check("A", "G", "0", "1", variant, "GRCh37"));
		// A build whose reference genome cannot be read gives a hard error.
		assertEquals("Line 7: The reference genome of build GRCh38 cannot be read.[]", check("A", "G", "1", "2", variant, "GRCh38"));
		// CGT at 38 passes with stop 41, while CGTA, one base longer with stop 42, reports
		// position 41 as outside chr1.
		assertEquals("[]", check("CGT", "C", "38", "41", variant, "GRCh37"));
		assertEquals("Line 7: Position 41 is outside chromosome chr1 of the reference genome.[]", check("CGTA", "C", "38", "42", variant, "GRCh37"));
		assertEquals("Line 7: Alt is the same as ref.[IS_ALT_ERROR_ENTRY]", check("A", "A", "1", "2", variant, "GRCh37"));
		// With ref T where the genome has A and alt equal to ref, both messages join in one string
		// and both keys appear in sorted order.
		assertEquals("Line 7: Ref T does not match the reference genome (A) at chr1:1. Alt is the same as ref.[IS_ALT_ERROR_ENTRY, IS_REF_ERROR_ENTRY]",
				check("T", "T", "1", "2", variant, "GRCh37"));
	}
}

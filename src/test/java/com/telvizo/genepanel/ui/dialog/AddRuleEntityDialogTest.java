/*
 * Opens the add-rule dialog with the context the page would give it, fills its fields and reads
 * the outcome from the option panes it shows. Checks that CNV and recategorization rules each land
 * once in their own lists, that bad input keeps the dialog open, and that a ref differing from the
 * tiny reference asks before adding.
 */
package com.telvizo.genepanel.ui.dialog;

import static com.telvizo.Ui.*;
import static org.junit.Assert.*;

import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.entities.RuleSet.RuleSetVariantType;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.commons.chain.impl.ContextBase;
import org.junit.BeforeClass;
import org.junit.Test;

public class AddRuleEntityDialogTest {

	@BeforeClass
	public static void startApp() throws Exception {
		start();
	}

	/** Opens the add dialog as the page does and fills its fields: start, stop or ref, alt. */
	private static AddRuleEntityDialog add(RuleSet ruleSet_, RuleSetVariantType ruleType_, String... fields_) throws Exception {
		ContextBase context = new ContextBase();
		context.put("GENOME_BUILD", "GRCh37");
		context.put("CURRENT_RULE_SET", ruleSet_);
		context.put("ruleType", ruleType_);
		AddRuleEntityDialog dialog = edt(AddRuleEntityDialog::new);
		show(dialog, context);
		// CNV rules take a stop instead of a ref, so the second value fills stopTextField; fields
		// with no value given are left untouched.
		String[] names = { "startTextField", ruleType_ == RuleSetVariantType.CNV_AUTOSUPPRESS ? "stopTextField" : "refAlleleTextField", "altAlleleTextField" };
		edt(() -> {
			for (int i = 0; i < fields_.length; i++) {
				((JTextField) field(dialog, names[i])).setText(fields_[i]);
			}
			return null;
		});
		// The click is queued, so the caller must answer the option pane that follows.
		click(field(dialog, "addButton"));
		return dialog;
	}

	@Test
	public void addsCnvAndReCategorizationRulesOnceEach() throws Exception {
		RuleSet ruleSet = new RuleSet();
		add(ruleSet, RuleSetVariantType.CNV_AUTOSUPPRESS, "3", "30");
		assertEquals("The rule was added.\n", answer(JOptionPane.OK_OPTION));
		add(ruleSet, RuleSetVariantType.RECATEGORIZATION, "6", "C", "T");
		assertEquals("The rule was added.\n", answer(JOptionPane.OK_OPTION));
		add(ruleSet, RuleSetVariantType.CNV_AUTOSUPPRESS, "3", "30");
		assertEquals("No new rule was added; the rule set holds this rule.\n", answer(JOptionPane.OK_OPTION));
		assertEquals(1, ruleSet.getCnvAutoSuppress().getRuleEntries().size());
		assertEquals(3, ruleSet.getCnvAutoSuppress().getRuleEntries().get(0).getStart());
		// A recategorization added here gets Pathogenic as its new value, and its start is stored
		// one below the typed 6.
		assertEquals("Pathogenic", ruleSet.getReCategorizationRule().getRuleEntries().get(0).getNewValue());
		assertEquals(5, ruleSet.getReCategorizationRule().getRuleEntries().get(0).getStart());
		assertEquals("ADD_RULE", ruleSet.getRuleSetAudit().getAuditTrail().get(1).getAction());
	}

	@Test
	public void hardErrorsKeepTheDialogOpenAndARefMismatchAsks() throws Exception {
		RuleSet ruleSet = new RuleSet();
		// Each case fails before any rule is added: an empty start, position 41 past the 40-base
		// chr1, and a ref with a letter other than a nucleotide.
		String[][] cases = { { "", "A", "T" }, { "41", "A", "T" }, { "1", "AX", "T" } };
		String[] errors = { "The start position must be a number of at least 1.", "Position 41 is outside chromosome chr1 of the reference genome.",
				"Ref and alt must be made of A, C, G, T and N." };
		for (int i = 0; i < cases.length; i++) {
			AddRuleEntityDialog dialog = add(ruleSet, RuleSetVariantType.VARIANT_AUTOSUPPRESS, cases[i]);
			assertEquals(errors[i] + "\n", answer(JOptionPane.OK_OPTION));
			assertTrue(edt(dialog::isShowing));
			edt(() -> {
				dialog.dispose();
				return null;
			});
		}
		// An empty start still fails after the type combo is switched to Deletion, so that check
		// does not depend on the variant type.
		AddRuleEntityDialog deletion = add(ruleSet, RuleSetVariantType.VARIANT_AUTOSUPPRESS, "", "AC", "A");
		answer(JOptionPane.OK_OPTION);
		edt(() -> {
			((JComboBox<?>) field(deletion, "typeCombo")).setSelectedItem("Deletion");
			return null;
		});
		click(field(deletion, "addButton"));
		assertEquals(errors[0] + "\n", answer(JOptionPane.OK_OPTION));
		edt(() -> {
			deletion.dispose();
			return null;
		});
		AddRuleEntityDialog dialog = add(ruleSet, RuleSetVariantType.VARIANT_AUTOSUPPRESS, "2", "G", "T");
		// The 1-based position 2 of the reference is C, so ref G does not match. Answering No adds
		// nothing and leaves the dialog open for another try.
		assertTrue(answer(JOptionPane.NO_OPTION).startsWith("Ref G does not match the reference genome (C) at chr1:2."));
		assertTrue(ruleSet.getRuleEntries().isEmpty());
		click(field(dialog, "addButton"));
		// Yes accepts the mismatch, and the rule keeps the typed ref G.
		answer(JOptionPane.YES_OPTION);
		assertEquals("The rule was added.\n", answer(JOptionPane.OK_OPTION));
		assertEquals("G", ruleSet.getRuleEntries().get(0).getRef());
	}
}

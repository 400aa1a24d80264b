/*
 * Drives RuleSetEntryDialog through its controls the way a user would: a context holding a genome
 * build and two maps of rule entries to actions is shown, then table rows are ticked, names typed
 * and buttons clicked. Results are checked in three places: the message strings that answer
 * returns, the rule sets RuleSetUtil reads back by build and name, and the dialog's own entry list
 * and table rendering. Each test opens its own dialog under a distinct genome build (B1, B2, B3),
 * so a rule set saved by one test is never found by another test's lookups.
 */
package com.telvizo.genepanel.ui.dialog;

import static com.telvizo.Ui.*;
import static org.junit.Assert.*;

import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.IAction;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.util.RuleSetUtil;
import com.telvizo.genepanel.util.comparator.RuleSetComparator;
import com.telvizo.utils.CheckBoxHeaderRenderer;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.commons.chain.impl.ContextBase;
import org.junit.BeforeClass;
import org.junit.Test;

public class RuleSetEntryDialogTest {

	@BeforeClass
	public static void startApp() throws Exception {
		start();
	}

	/**
	 * Every entry built here is a chr1 suppress entry with the same old and new values, so entries
	 * differ only by start and type.
	 */
	private static RuleEntry entry(long start_, String type_) {
		RuleEntry ruleEntry = new RuleEntry(ActionName.SUPPRESS.getActionName());
		ruleEntry.setChr("chr1");
		ruleEntry.setStart(start_);
		ruleEntry.setType(type_);
		ruleEntry.setOldValue("Benign");
		ruleEntry.setNewValue("Pathogenic");
		return ruleEntry;
	}

	/** Opens the dialog as the page does, with a SNP (suppress), a CNV (suppress), a
	 * re-categorization and an HGVS coding entry, and one old entry. */
	private static RuleSetEntryDialog open(String genomeBuild_) throws Exception {
		// With no comparator this TreeMap orders keys by RuleEntry's natural ordering, while the
		// old map below is ordered by RuleSetComparator.
		TreeMap<RuleEntry, List<IAction>> actionMap = new TreeMap<>();
		actionMap.put(entry(1, "0"), List.of(ActionName.SUPPRESS));
		actionMap.put(entry(2, "Gain"), List.of(ActionName.SUPPRESS));
		// Entry 3 carries two actions where the others carry one.
		actionMap.put(entry(3, "0"), List.of(ActionName.RECATEGORIZATON, ActionName.HGVS_CODING));
		TreeMap<RuleEntry, List<IAction>> oldActionMap = new TreeMap<>(new RuleSetComparator());
		oldActionMap.put(entry(4, "0"), List.of(ActionName.SUPPRESS));
		ContextBase context = new ContextBase();
		context.put("GENOME_BUILD", genomeBuild_);
		context.put("TRIAGE_TABLE_ACTION_MAP_KEY", actionMap);
		context.put("TRIAGE_TABLE_OLD_ACTION_MAP_KEY", oldActionMap);
		RuleSetEntryDialog dialog = edt(RuleSetEntryDialog::new);
		show(dialog, context);
		return dialog;
	}

	/**
	 * JTable.setValueAt takes view indices, so while filter boxes hide rows the numbers count
	 * shown rows only.
	 */
	private static void tick(RuleSetEntryDialog dialog_, int... rows_) throws Exception {
		JTable table = field(dialog_, "table");
		edt(() -> {
			for (int row : rows_) {
				table.setValueAt(true, row, 0);
			}
			return null;
		});
	}

	/**
	 * Sets the name, clicks save and returns answer's string, which the tests compare with the
	 * message the dialog reports.
	 */
	private static String save(RuleSetEntryDialog dialog_, String name_) throws Exception {
		edt(() -> {
			((JTextField) field(dialog_, "nameForRuleSetTextField")).setText(name_);
			return null;
		});
		click(field(dialog_, "saveButton"));
		return answer(JOptionPane.OK_OPTION);
	}

	/**
	 * Yields the first rule set of that build whose name equals name_ exactly, or null when none
	 * does.
	 */
	private static RuleSet saved(String genomeBuild_, String name_) {
		return RuleSetUtil.getRuleSetsByGenomeBuild(genomeBuild_).stream().filter(rs -> rs.getRuleSetName().equals(name_)).findFirst().orElse(null);
	}

	@Test
	public void savesTickedEntriesAsANewRuleSetThenUpdatesIt() throws Exception {
		RuleSetEntryDialog dialog = open("B1");
		// Rows 0 and 2 are ticked, so the new set holds exactly two entries.
		tick(dialog, 0, 2);
		assertEquals("The rule set was saved.\n", save(dialog, "Set A"));
		RuleSet ruleSet = saved("B1", "Set A");
		assertEquals(2, ruleSet.getRuleEntries().size());
		// The audit trail has three records, and the first one records the creation from triage.
		assertEquals("ADDED_NEW_RULESET_FROM_TRIAGE", ruleSet.getRuleSetAudit().getAuditTrail().get(0).getAction());
		assertEquals(3, ruleSet.getRuleSetAudit().getAuditTrail().size());
		JComboBox<?> combo = field(dialog, "ruleSetComboBox");
		// The combo box lists the new set first, labelled as its name followed by the build in
		// parentheses.
		assertEquals("Set A (B1)", edt(() -> String.valueOf(combo.getItemAt(0))));
		// A successful save clears the name field and unticks every entry, so the ticks made later
		// start from nothing.
		assertEquals("", edt(() -> ((JTextField) field(dialog, "nameForRuleSetTextField")).getText()));
		assertFalse(RuleSetUtil.isRuleEntriesSelected(dialog.getRuleSetEntryListFromActionMap()));

		// update mode: a ticked entry the rule set holds turns gray, even with rows above it hidden
		click(field(dialog, "updateRuleSetRadioBox"));
		tick(dialog, 1, 2);
		edt(() -> {
			// Clearing the selection first makes choosing index 0 a real change of selection
			// rather than a repeat.
			combo.setSelectedIndex(-1);
			combo.setSelectedIndex(0);
			((AbstractButton) field(dialog, "variantDataChkBox")).doClick();
			return null;
		});
		JTable table = field(dialog, "table");
		// Column 1 is rendered through prepareRenderer, so the check sees the same background the
		// table would paint.
		assertEquals(Color.WHITE, edt(() -> table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1).getBackground()));
		assertEquals(Color.LIGHT_GRAY, edt(() -> table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1).getBackground()));
		click(field(dialog, "updateButton"));
		assertEquals("The rule set was updated.\n", answer(JOptionPane.OK_OPTION));
		// After the update the set holds three entries, one more than the two first saved.
		assertEquals(3, saved("B1", "Set A").getRuleEntries().size());
		AbstractButton closeButton = field(dialog, "closeButton");
		assertTrue(edt(closeButton::isShowing));
		click(closeButton);
		// The close is awaited rather than asserted right after the click.
		waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void refusesToSaveWithoutAValidNewNameOrATick() throws Exception {
		RuleSetEntryDialog first = open("B2");
		tick(first, 0);
		// A first successful save under B2 claims the name Taken for the duplicate check below.
		save(first, "Taken");
		// The number of rule set names after that save; every refused save below must leave it
		// unchanged.
		int files = RuleSetUtil.getAllRuleSetDisplayNames().size();
		// Ticked again because the successful save unticked every entry.
		tick(first, 0);
		// A name made only of a space counts as empty.
		assertEquals("Enter a name for the rule set.\n", save(first, " "));
		assertEquals("The name holds characters that are not allowed: /?\n", save(first, "a/b?"));
		// Taken already exists under B2 from the save above, so the same name is refused for this
		// build.
		assertEquals("A rule set named Taken already exists for genome build B2.\n", save(first, "Taken"));
		edt(() -> {
			// Entries are unticked through the entry list rather than the table, and a fresh valid
			// name is used, so only the missing tick is left to report.
			first.getRuleSetEntryListFromActionMap().forEach(entry -> entry.setSelected(false));
			return null;
		});
		assertEquals("Select at least one rule entry.\n", save(first, "Free"));
		assertEquals(files, RuleSetUtil.getAllRuleSetDisplayNames().size());
		edt(() -> {
			first.dispose();
			return null;
		});
	}

	@Test
	public void filterBoxesAndHeaderCheckBoxActOnTheShownRows() throws Exception {
		RuleSetEntryDialog dialog = open("B3");
		JTable table = field(dialog, "table");
		// Five rows are shown before any filter box is clicked.
		assertEquals(5, (int) edt(table::getRowCount));
		String[] boxes = { "variantDataChkBox", "cnvDataChkBox", "recategorizationDataChkBox", "hgvsActionsChkBox" };
		// Each click hides one more kind of row: 5 rows drop to 3, 2, 1 and 0, and clicking the
		// variant box again brings back 2.
		int[] rowsAfterEachClick = { 3, 2, 1, 0 };
		for (int i = 0; i < boxes.length; i++) {
			click(field(dialog, boxes[i]));
			int rows = rowsAfterEachClick[i];
			waitFor(() -> table.getRowCount() == rows);
		}
		click(field(dialog, "variantDataChkBox"));
		waitFor(() -> table.getRowCount() == 2);

		// one click on the header ticks every shown row once, however many renderers were installed
		assertEquals(1, Arrays.stream(table.getTableHeader().getMouseListeners()).filter(CheckBoxHeaderRenderer.class::isInstance).count());
		for (int click = 1; click <= 2; click++) {
			edt(() -> {
				Rectangle header = table.getTableHeader().getHeaderRect(0);
				// The click lands two pixels inside column 0's header cell, with a click count of
				// 1.
				table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, header.x + 2, header.y + 2, 1, false));
				return null;
			});
			// The first header click ticks and the second unticks, each time acting on the two
			// entries whose isFiltered() is true.
			boolean ticked = click == 1;
			assertEquals(2, dialog.getRuleSetEntryListFromActionMap().stream().filter(e -> e.isSelected() == ticked && e.isFiltered()).count());
		}
		// No entry outside those two ends up ticked.
		assertEquals(0, dialog.getRuleSetEntryListFromActionMap().stream().filter(e -> e.isSelected() && !e.isFiltered()).count());
		edt(() -> {
			dialog.dispose();
			return null;
		});
	}
}

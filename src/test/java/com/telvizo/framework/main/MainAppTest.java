/*
 * Drives the main window end to end against the shared running application. The first test adds
 * and edits a rule through the dialog, checks the title's dirty mark, then saves and reopens. The
 * second runs a command task whose target rule set id does not exist. The third toggles the save
 * dialog's session box.
 */
package com.telvizo.framework.main;

import static com.telvizo.Ui.*;
import static org.junit.Assert.*;

import com.telvizo.framework.command.CommandTask;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.ui.dialog.AddRuleEntityDialog;
import com.telvizo.genepanel.ui.dialog.RuleSetEntryDialog;
import com.telvizo.genepanel.util.RuleSetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.application.Application;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainAppTest {

	@BeforeClass
	public static void startApp() throws Exception {
		start();
	}

	private static AbstractButton pageButton(String text_) throws Exception {
		return edt(() -> button(MainApp.mainFrame.getContentPane(), text_));
	}

	private static AddRuleEntityDialog openDialog(String buttonText_) throws Exception {
		// Clicked with later, so the modal dialog can block the event thread while the test waits
		// for it.
		click(pageButton(buttonText_));
		return waitForShowing(AddRuleEntityDialog.class);
	}

	@Test
	public void addEditSaveAndReopenFromThePage() throws Exception {
		// The rule set named in the launch arguments starts empty, so the row counts below are
		// exact.
		RuleSet ruleSet = MainApp.openRuleSet("Rules", "GRCh37");
		assertTrue(ruleSet.getRuleEntries().isEmpty());
		AddRuleEntityDialog dialog = openDialog("Add variant rule");
		edt(() -> {
			((JTextField) field(dialog, "startTextField")).setText("5");
			((JTextField) field(dialog, "refAlleleTextField")).setText("A");
			((JTextField) field(dialog, "altAlleleTextField")).setText("G");
			return null;
		});
		click(field(dialog, "addButton"));
		assertEquals("The rule was added.\n", answer(JOptionPane.OK_OPTION));
		JTable table = find(MainApp.mainFrame.getContentPane(), JTable.class);
		waitFor(() -> table.getRowCount() == 1);
		// The field held 5 and the table shows 5, while the reopened entry stores 4: the fields
		// and the table are 1-based, and storage is 0-based.
		assertEquals(5L, table.getValueAt(0, 2));
		// A trailing " *" in the frame title marks unsaved changes.
		assertTrue(MainApp.mainFrame.getTitle().endsWith(" *"));

		// edit: the fields show the rule 1-based, Reset restores them, Update changes it in place
		edt(() -> {
			table.setRowSelectionInterval(0, 0);
			return null;
		});
		AddRuleEntityDialog editDialog = openDialog("Edit selected rule");
		JTextField altField = field(editDialog, "altAlleleTextField");
		assertEquals("5", edt(() -> ((JTextField) field(editDialog, "startTextField")).getText()));
		edt(() -> {
			altField.setText("C");
			((AbstractButton) field(editDialog, "resetButton")).doClick();
			return null;
		});
		assertEquals("G", edt(altField::getText));
		edt(() -> {
			altField.setText("T");
			return null;
		});
		click(field(editDialog, "addButton"));
		answer(JOptionPane.OK_OPTION);
		// The update changes the single row in place; column 4 holds the alt.
		waitFor(() -> "T".equals(table.getValueAt(0, 4)));

		// cancel restores the dirty mark the page had before
		click(pageButton("Save"));
		waitFor(() -> !MainApp.mainFrame.getTitle().endsWith(" *"));
		AddRuleEntityDialog cnvDialog = openDialog("Add CNV rule");
		// Opening the dialog marks the page dirty at once, before anything is added.
		assertTrue(MainApp.mainFrame.getTitle().endsWith(" *"));
		click(field(cnvDialog, "cancelButton"));
		waitFor(() -> !MainApp.mainFrame.getTitle().endsWith(" *"));

		// Reopened by name after Save: the edit shows up as one entry with the updated alt, and
		// the audit trail holds an add and then an update.
		RuleSet reopened = MainApp.openRuleSet("Rules", "GRCh37");
		assertEquals(1, reopened.getRuleEntries().size());
		assertEquals("T", reopened.getRuleEntries().get(0).getAllele());
		assertEquals(4, reopened.getRuleEntries().get(0).getStart());
		List<String> actions = reopened.getRuleSetAudit().getAuditTrail().stream().map(a -> a.getAction()).collect(Collectors.toList());
		assertEquals(List.of("ADD_RULE", "UPDATE_RULE"), actions);
	}

	@Test
	public void commandTaskRunsItsPostActionAndReportsAFailure() throws Exception {
		// One selected suppress rule is sent to the update action with a rule set id that no saved
		// set has, so the action fails.
		RuleEntry ruleEntry = new RuleEntry(ActionName.SUPPRESS.getActionName());
		ruleEntry.setSelected(true);
		Map<String, Object> params = new HashMap<>();
		params.put("SELECTED_RULES_MAP", List.of(ruleEntry));
		params.put("SELECTED_RULE_SET_NAME", "404");
		params.put("IS_UPDATE_RULE_SET", true);
		CommandTask task = MostUsedBeans.getCommandManager().getCommandTask("updateRuleSetAction", params);
		AtomicBoolean doneInPostAction = new AtomicBoolean();
		// The post action records isDone when it runs, which shows it runs after the task has
		// finished.
		task.setPostCommandAction(() -> {
			doneInPostAction.set(task.isDone());
			return true;
		});
		Application.getInstance().getContext().getTaskService().execute(task);
		assertTrue(answer(JOptionPane.OK_OPTION).contains("No saved rule set has the ID 404"));
		waitFor(doneInPostAction::get);
		assertNotNull(task.getCommandContext().get("ERROR_MSG"));
	}

	/**
	 * Builds a chr1 suppress rule at a 0-based start, with no ref or allele.
	 */
	private static RuleEntry suppressRule(long start_) {
		RuleEntry ruleEntry = new RuleEntry(ActionName.SUPPRESS.getActionName());
		ruleEntry.setChr("chr1");
		ruleEntry.setStart(start_);
		ruleEntry.setType("0");
		return ruleEntry;
	}

	@Test
	public void sessionBoxHidesTheRulesLoadedFromTheSavedRuleSet() throws Exception {
		RuleSet saved = new RuleSet();
		saved.setRuleSetName("Src");
		saved.setGenomeBuild("GRCh37");
		saved.addRuleEntry(suppressRule(1));
		assertTrue(RuleSetUtil.saveRuleSet(saved));
		RuleSet ruleSet = MainApp.openRuleSet("Src", "GRCh37");
		MainApp.RuleBookPage page = edt(() -> new MainApp.RuleBookPage(ruleSet));
		// The saved set holds start 1; this second rule, at start 2, exists only in the page's
		// in-memory copy.
		ruleSet.addRuleEntry(suppressRule(2));
		click(edt(() -> button(page, "Save rules to a rule set")));
		RuleSetEntryDialog dialog = waitForShowing(RuleSetEntryDialog.class);
		JTable table = field(dialog, "table");
		assertEquals(2, (int) edt(table::getRowCount));
		click(field(dialog, "sessionChkBox"));
		// Checking the session box hides the rule the saved set already holds and leaves the new
		// one, shown 1-based as 3.
		waitFor(() -> table.getRowCount() == 1);
		assertEquals(3L, edt(() -> table.getValueAt(0, 2)));
		click(field(dialog, "sessionChkBox"));
		waitFor(() -> table.getRowCount() == 2);
		edt(() -> {
			// Disposed so that the modal dialog does not stay open for later tests.
			dialog.dispose();
			return null;
		});
	}
}

package com.telvizo.framework.main;

import com.telvizo.cgh.application.framework.TabPanel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRScrollPane;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.IAction;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.entities.RuleSet.RuleSetVariantType;
import com.telvizo.genepanel.ui.dialog.AddRuleEntityDialog;
import com.telvizo.genepanel.ui.dialog.RuleEntryVCFImportDialog;
import com.telvizo.genepanel.ui.dialog.RuleSetEntryDialog;
import com.telvizo.genepanel.ui.tables.RuleSetEntryTableModel;
import com.telvizo.genepanel.util.RuleSetUtil;
import com.telvizo.genepanel.utility.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.commons.chain.Context;
import org.apache.commons.chain.impl.ContextBase;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The start of the rule-set editor: the rule book page of one rule set. Arguments: rule set name
 * and genome build (defaults Rules and GRCh37); a saved rule set of that name and build is
 * reopened, else a new one is made.
 */
public class MainApp extends SingleFrameApplication {

	public static JFrame mainFrame;
	private static RuleBookPage ruleBookPage;
	private String[] arguments = {};

	public static void main(String[] args) {
		launch(MainApp.class, args);
	}

	@Override
	protected void initialize(String[] args_) {
		arguments = args_;
	}

	@Override
	protected void startup() {
		String name = arguments.length > 0 ? arguments[0] : "Rules";
		String genomeBuild = arguments.length > 1 ? arguments[1] : "GRCh37";
		mainFrame = getMainFrame();
		ruleBookPage = new RuleBookPage(openRuleSet(name, genomeBuild));
		show(ruleBookPage);
		showRuleBookTitle();
	}

	/**
	 * @return the saved rule set of that name and build, else a new one
	 */
	static RuleSet openRuleSet(String name_, String genomeBuild_) {
		return RuleSetUtil.getRuleSetsByGenomeBuild(genomeBuild_).stream().filter(saved -> name_.equals(saved.getRuleSetName())).findFirst().orElseGet(() -> {
			RuleSet ruleSet = new RuleSet();
			ruleSet.setRuleSetName(name_);
			ruleSet.setGenomeBuild(genomeBuild_);
			return ruleSet;
		});
	}

	/**
	 * Shows the page's rule set, its build and the unsaved-changes mark in the title.
	 */
	public static void showRuleBookTitle() {
		if (mainFrame != null && ruleBookPage != null) {
			RuleSet ruleSet = ruleBookPage.ruleSet;
			String dirtyMark = RuleSetUtil.isRuleBookPageDirty() ? " *" : "";
			mainFrame.setTitle(Messages.applyPattern(152625, new Object[] { ruleSet.getRuleSetName(), ruleSet.getGenomeBuild() }) + dirtyMark);
		}
	}

	/**
	 * The rule book page: the rule set's entries and the buttons that open its dialogs.
	 */
	static class RuleBookPage extends TabPanel {

		private static final long serialVersionUID = 1L;
		private final RuleSet ruleSet;
		private final RuleSetEntryTableModel tableModel = new RuleSetEntryTableModel();
		private final JTable table = new JTable(tableModel);
		private List<RuleEntry> ruleEntries;
		/** The rules the rule set held when the page opened it: those loaded from its saved file. */
		private final List<RuleEntry> loadedRuleEntries;

		RuleBookPage(RuleSet ruleSet_) {
			super(new BorderLayout());
			ruleSet = ruleSet_;
			loadedRuleEntries = ruleSet_.getRuleEntries();
			GPRScrollPane scrollPane = new GPRScrollPane(table);
			scrollPane.setPreferredSize(new Dimension(900, 400));
			add(scrollPane, BorderLayout.CENTER);
			GPRPanel buttonPanel = new GPRPanel(new GridLayout(2, 4, 5, 5));
			addButton(buttonPanel, 152617, e -> openRuleDialog(RuleSetVariantType.VARIANT_AUTOSUPPRESS, null));
			addButton(buttonPanel, 152618, e -> openRuleDialog(RuleSetVariantType.CNV_AUTOSUPPRESS, null));
			addButton(buttonPanel, 152619, e -> openRuleDialog(RuleSetVariantType.RECATEGORIZATION, null));
			addButton(buttonPanel, 152620, e -> editSelectedRule());
			addButton(buttonPanel, 152621, e -> importVCF(false));
			addButton(buttonPanel, 152622, e -> importVCF(true));
			addButton(buttonPanel, 150113, e -> saveRuleSet());
			addButton(buttonPanel, 152623, e -> saveRulesToRuleSet());
			add(buttonPanel, BorderLayout.SOUTH);
			refresh();
		}

		private void addButton(GPRPanel panel_, int messageId_, ActionListener listener_) {
			GPRButton button = new GPRButton(Messages.getMessage(messageId_));
			button.addActionListener(listener_);
			panel_.add(button);
		}

		@Override
		public void refresh() {
			ruleEntries = ruleSet.getRuleEntries();
			ruleEntries.forEach(ruleEntry -> ruleEntry.setFiltered(true));
			tableModel.setRuleSetEntryListFromActionMap(ruleEntries);
			tableModel.fireTableDataChanged();
			showRuleBookTitle();
		}

		/**
		 * Marks the page dirty and passes the old flag as IS_DIRTY, so that a cancel restores it.
		 */
		private Context createDialogContext() {
			Context context = new ContextBase();
			context.put("GENOME_BUILD", ruleSet.getGenomeBuild());
			context.put("CURRENT_RULE_SET", ruleSet);
			context.put("ENTITY_TABLE", this);
			context.put("IS_DIRTY", RuleSetUtil.isRuleBookPageDirty());
			RuleSetUtil.setRuleBookPageDirty(true, ruleSet);
			return context;
		}

		private void openRuleDialog(RuleSetVariantType ruleType_, RuleEntry ruleEntry_) {
			Context context = createDialogContext();
			context.put("ruleType", ruleType_);
			if (ruleEntry_ != null) {
				context.put("ruleEntry", ruleEntry_);
			}
			AddRuleEntityDialog dialog = new AddRuleEntityDialog();
			if (dialog.loadData(context)) {
				dialog.setVisible(true);
			}
		}

		private void editSelectedRule() {
			int row = table.getSelectedRow();
			if (row < 0) {
				JOptionPane.showMessageDialog(mainFrame, Messages.getMessage(152624), Messages.getMessage(150254), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			RuleEntry ruleEntry = ruleEntries.get(row);
			RuleSetVariantType ruleType = ruleEntry.isReCategorizationRule() ? RuleSetVariantType.RECATEGORIZATION
					: ruleEntry.isCNVEntry() ? RuleSetVariantType.CNV_AUTOSUPPRESS : RuleSetVariantType.VARIANT_AUTOSUPPRESS;
			openRuleDialog(ruleType, ruleEntry);
		}

		private void importVCF(boolean isRecategorization_) {
			Context context = createDialogContext();
			context.put("isRecategorizationVCF", isRecategorization_);
			new RuleEntryVCFImportDialog().loadData(context);
		}

		private void saveRuleSet() {
			if (RuleSetUtil.saveRuleSet(ruleSet)) {
				RuleSetUtil.setRuleBookPageDirty(false, ruleSet);
			} else {
				RuleSetUtil.showRuleSetErrorMessageIfRequired();
			}
		}

		/**
		 * Opens the save-rules dialog with the rules added since the page opened as the current
		 * action map and the rules loaded from the saved file as the old one.
		 */
		private void saveRulesToRuleSet() {
			TreeMap<RuleEntry, List<IAction>> actionMap = new TreeMap<>();
			TreeMap<RuleEntry, List<IAction>> oldActionMap = new TreeMap<>();
			for (RuleEntry ruleEntry : ruleSet.getRuleEntries()) {
				ActionName action = ruleEntry.isAutoSuppressRule() ? ActionName.SUPPRESS
						: ActionName.HGVS_CODING.getActionName().equals(ruleEntry.getActionColumn()) ? ActionName.HGVS_CODING : ActionName.RECATEGORIZATON;
				(loadedRuleEntries.contains(ruleEntry) ? oldActionMap : actionMap).computeIfAbsent(ruleEntry, key -> new ArrayList<>()).add(action);
			}
			Context context = new ContextBase();
			context.put("GENOME_BUILD", ruleSet.getGenomeBuild());
			context.put("TRIAGE_TABLE_ACTION_MAP_KEY", actionMap);
			context.put("TRIAGE_TABLE_OLD_ACTION_MAP_KEY", oldActionMap);
			RuleSetEntryDialog dialog = new RuleSetEntryDialog();
			if (dialog.loadData(context)) {
				dialog.setVisible(true);
			}
		}
	}
}

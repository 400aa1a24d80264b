/*
 * Dialog that builds a new rule set, or adds to an existing one, from the rule entries a triage
 * table collected during the session. loadData reads the current and previously recorded action
 * maps from the caller's context and merges them into one entry list. That list is shared by the
 * table model, the filter checkboxes, the highlight renderer and both save commands. The filter
 * checkboxes set each entry's filtered flag and then redraw the table, whose rows are the filtered
 * entries. The create/update radio buttons swap which name control and which button are visible,
 * and the bound actions validate input and then hand the list to a command task.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRScrollPane;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.IAction;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.ui.tables.RuleSetEntryTableModel;
import com.telvizo.genepanel.util.RuleSetUtil;
import com.telvizo.genepanel.util.comparator.RuleSetComparator;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.utils.CheckBoxHeaderRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * Must be filled through loadData after construction; the constructor only builds the empty layout
 * and wires listeners.
 */
public class RuleSetEntryDialog extends GPRDialog{
	
	private static final long serialVersionUID = 6120204587951853975L;

	/**
	 * Context passed to loadData, kept so callers can read it back through getContext.
	 */
	private Context context;

	private JCheckBox sessionChkBox;
	private JCheckBox variantDataChkBox;
	private JCheckBox cnvDataChkBox;
	private JCheckBox recategorizationDataChkBox;
	private JCheckBox hgvsActionsChkBox;
	private JTable table;
	private JComboBox<RuleSet> ruleSetComboBox ;
	private GPRButton saveButton;
	private JTextField nameForRuleSetTextField;
	private GPRButton updateButton;
	private GPRButton closeButton;
	/**
	 * Current rule entries mapped to their chosen actions, taken from the context or left as an
	 * empty map.
	 */
	private TreeMap<RuleEntry, List<IAction>> triageTableActionMap;
	/**
	 * Working list of entries shown in the table; the table model, filtering, highlighting and the
	 * save and update commands all read this same list, so entry flags set here are what the
	 * commands receive.
	 */
	private List<RuleEntry> ruleSetEntryListFromActionMap;
	/**
	 * Entries loaded from the record, ordered by RuleSetComparator, minus those whose allele
	 * contains "CHR".
	 */
	private  TreeMap<RuleEntry, List<IAction>> triageTableOldActionMap;

 
	private GPRLabel nameForRuleSetLabel;
	private JRadioButton updateRuleSetRadioBox;
	private JRadioButton createRuleSetRadioBox;
	private JLabel showLabel; 
	/**
	 * Set from the context's GENOME_BUILD; it limits the rule sets offered in the combo box and
	 * scopes the duplicate-name check.
	 */
	private String genomeBuild;
	
	/**
	 * Components must exist before addListeners runs, because the listeners are attached directly
	 * to those fields.
	 */
	public RuleSetEntryDialog() {
		super("TriageFrame");
		this.setTitle(Messages.getMessage(152320));
		this.setLayout(new GridBagLayout());
		// Fixed 900 by 500 size, with resizing turned off on the next line.
		this.setSize(900, 500); 
		this.setResizable(false);
		this.setLocationRelativeTo(GenePanelUtility.getDialogOwnerFrame("mainFrame"));
		addComponents();
		addListeners();
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.getContentPane().setBackground(Color.WHITE);
		
	}
	
	/**
	 * Left empty because the dialog needs the caller's context, which arrives only through
	 * loadData.
	 */
	@Override
	public void init() {
		//do nothing here
		//loadData(context) is used since data should be retrieved from the context
	}

	private void addListeners() {
		final ActionMap actionMap = Application.getInstance().getContext().getActionMap(this);
		
		
		// Setting an action replaces the button text with the action's own text, so the label is
		// set again right after.
		saveButton.setAction(actionMap.get("saveRuleSetAction"));
		saveButton.setText(Messages.getMessage(150113));
		
		updateButton.setAction(actionMap.get("updateRuleSetAction"));
		updateButton.setText(Messages.getMessage(151264));
		
		// One listener is shared by the four data-type filter boxes; any change refilters the
		// whole list with the current state of all five boxes.
		ItemListener itemListener = new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				// change in the variants,cnv,re-categorization needs the table to be refreshed
				showFilteredData(sessionChkBox.isSelected(),variantDataChkBox.isSelected(),
						cnvDataChkBox.isSelected(),recategorizationDataChkBox.isSelected(),hgvsActionsChkBox.isSelected());
				
			}
		};
		
		 variantDataChkBox.addItemListener(itemListener);
		 cnvDataChkBox.addItemListener(itemListener);
		 recategorizationDataChkBox.addItemListener(itemListener);
		 hgvsActionsChkBox.addItemListener(itemListener);
		
		 
		  
		// Closing only disposes the dialog; nothing is saved.
		closeButton.addActionListener(e -> dispose());
		
		// Only SELECTED events matter here; the DESELECTED event fired for the item being replaced
		// is ignored.
		ruleSetComboBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED){
					highlightAlreadyExistVariantIfAny();
				}
				
			}
		});
		
		// Update mode shows the existing rule-set combo box and the update button, hiding the name
		// field and the save button that share their grid cells.
		updateRuleSetRadioBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent event) {
				if(event.getSource().equals(updateRuleSetRadioBox) && 
						updateRuleSetRadioBox.isSelected()){
					 nameForRuleSetTextField.setVisible(false);
					 ruleSetComboBox.setVisible(true);
					 saveButton.setVisible(false);
					 updateButton.setVisible(true);
				}				
			}
		});
		
		// Create mode is the reverse: name field and save button visible, combo box and update
		// button hidden; the ButtonGroup ensures only one mode is active.
		createRuleSetRadioBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent event) {
				if(event.getSource().equals(createRuleSetRadioBox) && 
						createRuleSetRadioBox.isSelected()){
					ruleSetComboBox.setVisible(false);
					 nameForRuleSetTextField.setVisible(true);
					 updateButton.setVisible(false);
					 saveButton.setVisible(true);
				}				
			}
		});
		
		// Unlike the shared listener, this one skips the refilter entirely while no entry list has
		// been built yet.
		sessionChkBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if( getRuleSetEntryListFromActionMap() != null){
					showFilteredData(sessionChkBox.isSelected(),variantDataChkBox.isSelected(),
							cnvDataChkBox.isSelected(),recategorizationDataChkBox.isSelected(),hgvsActionsChkBox.isSelected());

				}				
			}
		});
		
		
		// A click in column 0 can toggle an entry's selection, so the header checkbox is
		// recomputed after each such click.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent ev) {
				super.mouseClicked(ev);
				if(ev.getSource() instanceof JTable){
					if(table.columnAtPoint(ev.getPoint()) == 0){
			    		updateCheckBoxHeader();
			    	}	
				}				
			}
		});
		
		
		
	 
	}

 
	
	/**
	 * Sets each entry's filtered flag, which marks it as a visible table row, then redraws the
	 * table and header even when the list is null. Null entries are skipped, and entries that are
	 * neither old, re-categorization nor auto-suppress rules keep whatever flag they had before.
	 */
	protected void showFilteredData(boolean sessionLevel,boolean variantData,
			boolean cnvData, boolean recategorizationData,boolean hgvsActionData) {
		
		if(getRuleSetEntryListFromActionMap() != null){
			getRuleSetEntryListFromActionMap().forEach( entry -> {
				if(entry != null){
					// When the session box is checked, old entries are hidden first, whatever rule
					// kind they are.
					if(sessionLevel && entry.isOldEntry()){
						entry.setFiltered(false);
					} else if(entry.isReCategorizationRule()){
						if(entry.getActionColumn().equalsIgnoreCase(ActionName.HGVS_CODING.getActionName())) {
							if(hgvsActionData) {
								entry.setFiltered(true);
							} else {
								entry.setFiltered(false);

							}
						}else if(recategorizationData){
							entry.setFiltered(true);
						}else{
							entry.setFiltered(false);
						} 
					} else if(entry.isAutoSuppressRule()){
						if(entry.isCNVEntry() && cnvData){
							entry.setFiltered(true);
						}else if(!entry.isCNVEntry() && variantData){
							entry.setFiltered(true);
						}else{
							entry.setFiltered(false);
						}
					}
				}					
			});
			
		}
		
		// Redrawing here also refreshes the header checkbox, since the number of visible rows may
		// have changed.
		displayRuleEntries();
	}
		
	/**
	 * Adds the selected entries to the rule set chosen in the combo box. It returns a command task
	 * for the framework to run, or null when validation fails, in which case nothing runs.
	 */
	@Action
	public Task<?,?> updateRuleSetAction() {
		final CommandManager commandManager = MostUsedBeans.getCommandManager();
		final HashMap<String,Object> commandContextMap = new HashMap<String, Object>();
		
		// The whole entry list is passed, not only the checked entries; each entry carries its own
		// selected flag.
		commandContextMap.put("SELECTED_RULES_MAP", getRuleSetEntryListFromActionMap());
		// For an update, this key carries the chosen rule set's ID as text rather than its name.
		commandContextMap.put("SELECTED_RULE_SET_NAME", getRuleSetNameOrId(true));
		commandContextMap.put("IS_UPDATE_RULE_SET", true);
		commandContextMap.put("GENOME_BUILD", genomeBuild);
		
		// Validation shows its own error dialog, so a false result needs no further message.
		if(validateSaveActionCall(true)){
			final CommandTask commandTask = commandManager.getCommandTask("updateRuleSetAction", commandContextMap);
			commandTask.setPostCommandAction(new PostCommandAction() {				
				@Override
				public boolean execute() {
					// The command reports failure by putting ERROR_MSG into its context; no
					// message there means success.
					Object errorMsgObj = commandTask.getCommandContext().get("ERROR_MSG");
					if(errorMsgObj != null){
						String errorMsg = (String)errorMsgObj;
						JOptionPane.showMessageDialog(MainApp.mainFrame, errorMsg, Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
					}else{
						JOptionPane.showMessageDialog(RuleSetEntryDialog.this, Messages.getMessage(152321), 
								Messages.getMessage(150254), JOptionPane.INFORMATION_MESSAGE);
						// Release the changes made by earlier selections
						clearLastSelectionsAndName();
						 
					}
					return true;
				}
			});
			return commandTask;			
		}
		
		return null;
	}

	/**
	 * Creates a new rule set named from the text field, using the same context keys as the update
	 * action but with IS_UPDATE_RULE_SET false.
	 */
	@Action
	public Task<?, ?> saveRuleSetAction() {
	 
		final CommandManager commandManager = MostUsedBeans.getCommandManager();
		final HashMap<String,Object> commandContextMap = new HashMap<String, Object>();
	 
		
		commandContextMap.put("SELECTED_RULES_MAP", getRuleSetEntryListFromActionMap());
		commandContextMap.put("SELECTED_RULE_SET_NAME", getRuleSetNameOrId(false));
		commandContextMap.put("IS_UPDATE_RULE_SET", false);
		commandContextMap.put("GENOME_BUILD", genomeBuild);
		
		if(validateSaveActionCall(false)){
			CommandTask commandTask = commandManager.getCommandTask("saveRuleSetAction", commandContextMap);
			commandTask.setPostCommandAction(new PostCommandAction() {				
				@Override
				public boolean execute() {
					Object errorMsgObj = commandTask.getCommandContext().get("ERROR_MSG");
					if(errorMsgObj != null){
						String errorMsg = (String)errorMsgObj;
						JOptionPane.showMessageDialog(MainApp.mainFrame, errorMsg, Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
					}else{
						JOptionPane.showMessageDialog(RuleSetEntryDialog.this, Messages.getMessage(152322), 
								Messages.getMessage(150254), JOptionPane.INFORMATION_MESSAGE);
						
						// After a successful save, the combo box is refilled so the new set can be
						// picked for later updates.
						reloadRuleSetList();
						// Rebuilds the entry list from both action maps before clearing the
						// selections.
						reCreateRuleEntriesFromActionMap();	
						// Release the changes made by earlier selections
						clearLastSelectionsAndName();
						 
					}
					return true;
				}
			});
			
			return commandTask;
		}
		
		return null;
	 
	}
	
	 
	 

	/**
	 * Checks run in order and stop at the first failure, each showing its own error dialog: a
	 * blank name (create only), special characters, a duplicate name within the genome build, and
	 * finally no entry selected.
	 */
	private boolean validateSaveActionCall(boolean isUpdate) {
		
		List<String> savedRuleSetList = RuleSetUtil.getAllRuleSetDisplayNames();
		String ruleSetNameOrId = getRuleSetNameOrId(isUpdate);
		// The blank check covers create mode only; in update mode the value is normally the
		// selected set's ID.
		if(!isUpdate && (ruleSetNameOrId == null || 
				ruleSetNameOrId.trim().isEmpty())){
			JOptionPane.showMessageDialog(this, 
					Messages.getMessage(152324),Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The offending characters are put into the message pattern so the user sees which ones to
		// remove.
		if(GenePanelUtility.checkSpecialCharsInName(ruleSetNameOrId)){
			String invalidChar = GenePanelUtility.getSpeacialCharsInName(ruleSetNameOrId);

			JOptionPane.showMessageDialog(this,Messages.applyPattern(
					152333,new Object []{invalidChar}),Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		/**
		 * display error if a rule set name already exist under same genome build
		 */
		boolean isUniqueRuleSetName = GenePanelUtility.checkForDuplicateRuleSetName(this, savedRuleSetList, ruleSetNameOrId, genomeBuild);
		// checkForDuplicateRuleSetName is given this dialog as parent and shows the error dialog
		// itself before returning false.
		if(!isUniqueRuleSetName){
			//dialog to display error message is already shown.
			return false;
		}
		
		
		
		// At least one entry in the list must have its selected flag set.
		if(!RuleSetUtil.isRuleEntriesSelected(getRuleSetEntryListFromActionMap())){
			JOptionPane.showMessageDialog(this, 
					Messages.getMessage(152323),Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
	 
		return true;
	}

	/**
	 * In update mode this returns the selected set's ID as text, for example ID 42 gives "42".
	 * With no set selected, or in create mode, it returns the name field's raw text.
	 */
	private String getRuleSetNameOrId(boolean isUpdate){
		if(isUpdate){
			RuleSet selectedRuleSet = getSelectedRuleSet();
			if(selectedRuleSet != null){
				return selectedRuleSet.getRuleSetID()+"";
			}
		}
		return nameForRuleSetTextField.getText();
	}
	
	/**
	 * Returns the combo box's selection only when it is a RuleSet, otherwise null.
	 */
	private RuleSet getSelectedRuleSet(){
		Object selectedItem = ruleSetComboBox.getSelectedItem();
		if(selectedItem != null && selectedItem instanceof RuleSet){
			return (RuleSet) selectedItem;
		}
		return null;
	}
	
	

	/* 
	 * INPUT - contains the following :-
			GENOME_BUILD , genome build of the rules
	  	    IS_UPDATE_RULES false/true
			CHECK_IN_RECORD false/true
			TRIAGE_TABLE_ACTION_MAP_KEY , map with entries and rule status/action selected
			TRIAGE_TABLE_OLD_ACTION_MAP_KEY , loaded from record for old entries
	 * */
	@Override
	public boolean loadData(Context context) {
		// toString is used, so any object type under GENOME_BUILD becomes its text form.
		if(context.get("GENOME_BUILD") != null){
			genomeBuild = context.get("GENOME_BUILD").toString();
		}
		// return false if rules are not to be updated and the record is checked in
		if(context.get("IS_UPDATE_RULES") != null 
				&& context.get("CHECK_IN_RECORD") != null){
			// Both flags are read only when both keys are present; if either is missing, loading
			// goes ahead.
			boolean isUpdateFlag = (boolean) context.get("IS_UPDATE_RULES");
			boolean checkRuleFlag = (boolean) context.get("CHECK_IN_RECORD");
			// Refusing to load when rules are not being updated but the record is checked in; a
			// false result means the dialog was not filled.
			if(!isUpdateFlag && checkRuleFlag){
				return false;
			}
		}
		
		// The context is kept only after the refusal check, so a refused call leaves any earlier
		// context in place.
		setContext(context);
		
		// Show all kinds of rule entries
		recategorizationDataChkBox.setSelected(true);
		// All data-type filters start checked; each change fires the shared listener, which at
		// this point still works on the previous entry list.
		cnvDataChkBox.setSelected(true);
		variantDataChkBox.setSelected(true);
		hgvsActionsChkBox.setSelected(true);
		// load the current rules and rule status

		triageTableActionMap = new TreeMap<>();
		// Placeholders so later steps never see null maps when the context lacks either key.
		triageTableOldActionMap = new TreeMap<>(new RuleSetComparator());

		if (context != null) {
			Object actionMapObj = context.get("TRIAGE_TABLE_ACTION_MAP_KEY");
			// Only a TreeMap is accepted; a value of any other type leaves the empty map in place.
			if (actionMapObj != null && actionMapObj instanceof TreeMap) {
				triageTableActionMap = (TreeMap<RuleEntry, List<IAction>>) actionMapObj;
			}
			
			Object oldActionMapObj = context.get("TRIAGE_TABLE_OLD_ACTION_MAP_KEY");
			if(oldActionMapObj != null && oldActionMapObj instanceof TreeMap){
				TreeMap<RuleEntry, List<IAction>> actionMap = (TreeMap<RuleEntry, List<IAction>>) oldActionMapObj;
				for (Map.Entry<RuleEntry, List<IAction>> entry : actionMap.entrySet()) {
					// Entries whose allele contains "CHR" are skipped; entries with a null allele
					// are kept.
					String allele = entry.getKey().getAllele();
					if(allele != null){
						if(allele.contains("CHR")){
							continue;
						}
						triageTableOldActionMap.put(entry.getKey(),entry.getValue());
					}else{
						triageTableOldActionMap.put(entry.getKey(),entry.getValue());	
					}
					
				 
				}
 
			}
			
		}
		// Order matters: the list must be built before display, and the combo box is filled before
		// create mode is set.
		reCreateRuleEntriesFromActionMap();
		displayRuleEntries();
		reloadRuleSetList();
		// Clearing the session box fires its listener only if it was checked before, which then
		// refilters the new list.
		sessionChkBox.setSelected(false);
		// doClick fires the create-mode listener, so the name field and save button are the ones
		// shown after every load.
		createRuleSetRadioBox.doClick();
		return true;
	}

	/**
	 * Builds the working list from the current action map, then appends old entries it does not
	 * already contain, as judged by contains. For example, current A, B and old B, C give A, B, C.
	 */
	private void reCreateRuleEntriesFromActionMap() {
		setRuleSetEntryListFromActionMap(RuleSetUtil.getRuleSetEntryListFromActionMap(triageTableActionMap));
		RuleSetUtil.getRuleSetEntryListFromActionMap(triageTableOldActionMap).forEach( entry -> {
			if(!getRuleSetEntryListFromActionMap().contains(entry)){
			 // Appended old entries get rule type -1 before joining the list.
			 entry.setRuleType(-1);
			  getRuleSetEntryListFromActionMap().add(entry);
		}
		});
		
	}

	/**
	 * Hands the shared list to the table model and fires a full data change; a model of any other
	 * type is left untouched.
	 */
	private void displayRuleEntries() {
		TableModel model = table.getModel();
		if (model != null && model instanceof RuleSetEntryTableModel) {
			RuleSetEntryTableModel ruleSetEntryTableModel = (RuleSetEntryTableModel) model;			 
			ruleSetEntryTableModel.setRuleSetEntryListFromActionMap(getRuleSetEntryListFromActionMap());
			ruleSetEntryTableModel.fireTableDataChanged();
		}
		updateCheckBoxHeader();
	}
	
	/**
	 * A new header renderer is built on every call. The header box is checked only when the count
	 * of visible, selected entries equals the table's row count: 5 rows with 5 selected gives
	 * checked, 4 gives unchecked.
	 */
	private void updateCheckBoxHeader() {
		CheckBoxHeaderRenderer checkBoxHeader = new  CheckBoxHeaderRenderer(table,Messages.getMessage(150828),null);
		// With a null list the header keeps the renderer's default state.
		if(getRuleSetEntryListFromActionMap() != null){
			int rowCount = table.getRowCount();
			List<RuleEntry> filteredAndSelectedList = new ArrayList<>();
			getRuleSetEntryListFromActionMap().stream().forEach(entry ->{
				if(entry != null && entry.isFiltered()){
					if(entry.isSelected()){
						filteredAndSelectedList.add(entry);
					}
				}
			});
			
			// An empty list with zero rows also compares equal, so the header shows checked.
			if(filteredAndSelectedList.size() == rowCount){
				checkBoxHeader.setSelected(true);
			}else{
				checkBoxHeader.setSelected(false);
			}
		}		 		
		// Column 0 is the checkbox column whose header carries the select-all box.
		table.getColumnModel().getColumn(0).setHeaderRenderer(checkBoxHeader);
		// updateUI forces the new header renderer to be painted.
		table.updateUI();
	}

	private GPRPanel createTablePanel() {
		GPRPanel panel = new GPRPanel(new GridBagLayout());
	
		// Table subclass that shows the full cell text as an HTML tooltip for the column titled by
		// message 150255.
		table = new JTable(new RuleSetEntryTableModel()){

			private static final long serialVersionUID = 1L;

			@Override
			public String getToolTipText(MouseEvent event) {
				String tip = null;

				Point p = event.getPoint();
				int rowIndex = rowAtPoint(p);
				int colIndex = columnAtPoint(p);
				String colName = getColumnName(colIndex);

				// Other columns return a null tip, which shows no tooltip.
				if (colName
						.equalsIgnoreCase(Messages.getMessage(150255))) {
					if (!getValueAt(rowIndex, colIndex).toString().trim().isEmpty()) {
						// Wrapping the text in HTML tags lets Swing render the tooltip as HTML.
						tip = "<HTML>" + getValueAt(rowIndex, colIndex).toString()
								+ "</HTML>";
					}
				}
				return tip;
			}
			
		};
		
		
		// Auto-resize is off so the preferred widths below hold, and the scroll pane scrolls
		// horizontally instead of shrinking columns; the model must have at least seven columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getColumnModel().getColumn(0).setPreferredWidth(75);
		table.getColumnModel().getColumn(1).setPreferredWidth(75);
		
		table.getColumnModel().getColumn(2).setPreferredWidth(140);
		
		table.getColumnModel().getColumn(3).setPreferredWidth(70);
		table.getColumnModel().getColumn(4).setPreferredWidth(70);
		table.getColumnModel().getColumn(5).setPreferredWidth(65);
		table.getColumnModel().getColumn(6).setPreferredWidth(400);
		table.getTableHeader().setReorderingAllowed(false);			
		
		HighlightRenderer	 renderer = new HighlightRenderer();	 
		 // The highlight renderer goes on every column from index 1, leaving column 0 with its
		 // default checkbox rendering.
		 int columnCount = table.getColumnCount();
		 // check box column is excluded
		for(int colIndex = 1;colIndex < columnCount; colIndex++){
			 table.getColumnModel().getColumn(colIndex).setCellRenderer(renderer);
		}
		 
		panel.add(
				new GPRScrollPane(table),
				new GridBagConstraints(0, 0, 1, 1, 1, 1,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(1, 1, 1, 1), 1, 1));
		
		return panel;
	}
	
 
	/**
	 * Refills the combo box with the saved rule sets for the current genome build.
	 */
	private void reloadRuleSetList() {
		// Emptying and refilling the combo box fires its item listener, which acts only in update
		// mode.
		ruleSetComboBox.removeAllItems();
		List<RuleSet> savedRuleSets = RuleSetUtil.getRuleSetsByGenomeBuild(genomeBuild);
		savedRuleSets.forEach(savedRuleSet -> ruleSetComboBox.addItem(savedRuleSet));
	}
	
	/**
	 * Stacks the option, table and footer panels in one column; only the table row gets vertical
	 * weight, so it takes any extra height.
	 */
	private void addComponents() {
		
		GPRPanel optionPanel = createOptionPanel();
		GPRPanel tablePanel = createTablePanel();
		GPRPanel footerPanel = createFooterPanel();
		
		
		add(optionPanel, 
				new GridBagConstraints(0, 0, 1, 1,
						1.0, 0.0, GridBagConstraints.NORTH,
						GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		add(tablePanel, 
				new GridBagConstraints(0, 1, 1, 1,
						1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		add(footerPanel, 
				new GridBagConstraints(0, 2, 1, 1,
						1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		
	}
	
	/**
	 * Session checkbox on top, and below it a bordered "show" group holding the four data-type
	 * filters in one row.
	 */
	private GPRPanel createOptionPanel() {
		GPRPanel panel = new GPRPanel(new GridBagLayout());
 
		sessionChkBox = new JCheckBox(Messages.getMessage(152326));
		sessionChkBox.setBackground(Color.WHITE);		
		panel.add(sessionChkBox,
				new GridBagConstraints(0, 0, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5,
								5), 0, 0));
		
		 GPRPanel showFilterPanel = new GPRPanel(new GridBagLayout());
		 showFilterPanel.setBackground(Color.WHITE);
		 showFilterPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		 showLabel = new JLabel(Messages.getMessage(152327));
		 showFilterPanel.add(showLabel,
					new GridBagConstraints(0, 0, 1, 1, 0, 0,
							GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5,
									5, 5), 0, 0));
		 
		 // x grows by one for each filter box, placing them side by side in row y.
		 int x = 0;
		 int y = 1;
		 
		variantDataChkBox = new JCheckBox(Messages.getMessage(152325));
		variantDataChkBox.setBackground(Color.WHITE);
		showFilterPanel.add(variantDataChkBox,
				new GridBagConstraints(x++, y, 1, 1, 0, 0,
						GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5,
								5, 5), 0, 0));
		
		cnvDataChkBox = new JCheckBox(Messages.getMessage(152328));
		cnvDataChkBox.setBackground(Color.WHITE);
		showFilterPanel.add(cnvDataChkBox,
				new GridBagConstraints(x++, y, 1, 1, 0, 0,
						GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5,
								5, 5), 0, 0));
		
		recategorizationDataChkBox = new JCheckBox(Messages.getMessage(152329));
		recategorizationDataChkBox.setBackground(Color.WHITE);
		showFilterPanel.add(recategorizationDataChkBox,
				new GridBagConstraints(x++, y, 1, 1, 0, 0,
						GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5,
								5, 5), 0, 0));

		hgvsActionsChkBox = new JCheckBox(Messages.getMessage(152492));
		hgvsActionsChkBox.setBackground(Color.WHITE);
		// Only the last box has horizontal weight, so it absorbs the spare width and the row keeps
		// its left-to-right order.
		showFilterPanel.add(hgvsActionsChkBox,
				new GridBagConstraints(x++, y, 1, 1, 1.0, 0,
						GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5,
								5, 5), 0, 0));
		panel.add(showFilterPanel,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.EAST,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5),
						0, 0));
		  
		
		return panel;
	}

	/**
	 * The create/update panel stretches across the footer while the close button sits at its
	 * bottom-right corner.
	 */
	private GPRPanel createFooterPanel() {
		GPRPanel panel = new GPRPanel(new GridBagLayout());
		panel.setBackground(Color.WHITE);
		
		GPRPanel updatePanel = createUpdateRuleSetPanel();
		updatePanel.setBackground(Color.WHITE);
		panel.add(updatePanel, 
				new GridBagConstraints(0, 0, 1, 1,
						1.0, 0, GridBagConstraints.EAST,
						GridBagConstraints.BOTH, new Insets(5, 5, 10, 5), 0, 0));
		
		// Close is wired in addListeners and only disposes the dialog.
		closeButton = new GPRButton(
				Messages.getMessage(150083));
		
		panel.add(closeButton,
				new GridBagConstraints(1, 0, 1, 1,
						0, 0, GridBagConstraints.SOUTHEAST,
						GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
		
		return panel;
	}
	
	/**
	 * Holds the create/update radio pair above one shared row: label, then either the combo box or
	 * the name field, then either the update or the save button, depending on the mode.
	 */
	private GPRPanel createUpdateRuleSetPanel() {
		GPRPanel panel = new GPRPanel(new GridBagLayout());
		
		GPRPanel radioPanel = new GPRPanel(new GridBagLayout());
		createRuleSetRadioBox = new JRadioButton(Messages.getMessage(152330));
		createRuleSetRadioBox.setHorizontalAlignment(SwingConstants.CENTER);
		radioPanel.add(createRuleSetRadioBox,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5,
								5, 5), 0, 0));
		 
		updateRuleSetRadioBox = new JRadioButton(Messages.getMessage(152331));
		updateRuleSetRadioBox.setHorizontalAlignment(SwingConstants.CENTER);
		radioPanel.add(updateRuleSetRadioBox,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5,
								5, 5), 0, 0));
		
		 
		
		// The ButtonGroup keeps the two modes mutually exclusive, so exactly one set of controls
		// is visible after a mode is chosen.
		ButtonGroup optionRadioGroup = new ButtonGroup();
		optionRadioGroup.add(createRuleSetRadioBox);
		optionRadioGroup.add(updateRuleSetRadioBox);
		
		panel.add(radioPanel,
				new GridBagConstraints(0, 0, 3, 1, 0.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5,
								5, 5), 0, 0));
		
		nameForRuleSetLabel = new GPRLabel(
				Messages.getMessage(152332));
		nameForRuleSetLabel.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(nameForRuleSetLabel,
				new GridBagConstraints(0, 1, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
								5, 5), 0, 0));
		
		// The combo box is fixed at 183 by 25 by giving the same preferred, minimum and maximum
		// size.
		Dimension txtFieldDim = new Dimension(183, 25);
		
		// combo box for update rule set
		ruleSetComboBox  = new JComboBox<>();		 
		ruleSetComboBox.setPreferredSize(txtFieldDim);
		ruleSetComboBox.setMinimumSize(txtFieldDim);
		ruleSetComboBox.setMaximumSize(txtFieldDim);
		panel.add(ruleSetComboBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		 

		// The name field is 17 pixels wider than the combo box (200 by 22).
		Dimension nameFieldDim = new Dimension(txtFieldDim.width+17,22);
		nameForRuleSetTextField = new JTextField();
		nameForRuleSetTextField
				.setPreferredSize(nameFieldDim);
		nameForRuleSetTextField.setMinimumSize(nameFieldDim);
		nameForRuleSetTextField.setMaximumSize(nameFieldDim);
		panel.add(nameForRuleSetTextField,
				new GridBagConstraints(1, 1, 1, 1, 0, 1,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5,
								5, 5), 0, 0));

		 
		updateButton = new GPRButton(
				Messages.getMessage(151264));
		// Update and save buttons occupy the same cell at column 2; the radio listeners show only
		// one of them.
		panel.add(updateButton,
				new GridBagConstraints(2, 1, 1, 1, 0, 1,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
								5, 5), 0, 0));
		
		
		
		saveButton = new GPRButton(
				Messages.getMessage(150113));
		panel.add(saveButton,
				new GridBagConstraints(2, 1, 1, 1, 0, 1,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
								5, 5), 0, 0));
		
		return panel;
	}

	/**
	 * getter for context
	 * @return
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * setter for context
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @return the ruleSetEntryListFromActionMap
	 */
	public List<RuleEntry> getRuleSetEntryListFromActionMap() {
		return ruleSetEntryListFromActionMap;
	}

	/**
	 * @param ruleSetEntryListFromActionMap the ruleSetEntryListFromActionMap to set
	 */
	public void setRuleSetEntryListFromActionMap(List<RuleEntry> ruleSetEntryListFromActionMap) {
		this.ruleSetEntryListFromActionMap = ruleSetEntryListFromActionMap;
	}
	
	/**
	 * Runs after a successful save or update: empties the name field, clears every entry's
	 * selected flag, and refilters so the table and header reflect the cleared state.
	 */
	private void clearLastSelectionsAndName() {
		nameForRuleSetTextField.setText("");
		getRuleSetEntryListFromActionMap().forEach(entry ->{
				 entry.setSelected(false);			 
		});
		// Refiltering also redraws the table, so the unchecked boxes become visible.
		showFilteredData(sessionChkBox.isSelected(), variantDataChkBox.isSelected(), 
				cnvDataChkBox.isSelected(), recategorizationDataChkBox.isSelected(), hgvsActionsChkBox.isSelected());

	}
	
	
	/**
	 * In update mode with a rule set chosen, marks each selected entry that the chosen set already
	 * contains; every other entry, selected or not, loses its highlight. Nothing is changed in
	 * create mode.
	 */
	private void highlightAlreadyExistVariantIfAny() {
		RuleSet selectedRuleSet = getSelectedRuleSet();
		if(selectedRuleSet != null && updateRuleSetRadioBox.isSelected()){			 
			getRuleSetEntryListFromActionMap().forEach(entry -> {
				// Unselected entries are always cleared, so no highlight from an earlier choice of
				// set remains.
				if(entry.isSelected()){
					if(selectedRuleSet.isRuleEntryExist(entry)){
						entry.setHighlight(true);				
					}else{						
						entry.setHighlight(false);
					}
				}else {
                    entry.setHighlight(false);
                }				
			});
			displayRuleEntries();
		}
	}
	
	
	/**
	 * Paints a row light gray when its entry is highlighted, otherwise white, with black text in
	 * both cases.
	 */
	class  HighlightRenderer extends DefaultTableCellRenderer {
 
		private static final long serialVersionUID = 6703872492730589499L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
		    // Table row i is matched to the i-th entry whose filtered flag is set. For example, if
		    // only entries 2, 5 and 7 are filtered, row 1 maps to entry 5.
		    Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			    // Rows are the filtered entries only, so row i is the i-th filtered entry.
			    if (getRuleSetEntryListFromActionMap().stream().filter(RuleEntry::isFiltered).skip(row).findFirst().get().isHighlight()) {
			      // Light gray marks entries already present in the rule set chosen for update.
			      comp.setBackground(Color.LIGHT_GRAY);
			      comp.setForeground(Color.black);
			    } else {
			      	comp.setBackground(Color.WHITE);
			        comp.setForeground(Color.black);
			    }
		     
		     return comp;

		}
	
	}
	

		
}

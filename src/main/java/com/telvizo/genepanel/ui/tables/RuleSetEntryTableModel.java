/*
 * A Swing table model over a list of RuleEntry objects that shows only the entries whose
 * isFiltered() is true. Row indexes refer to that filtered subset, kept in list order: getRowCount
 * counts it, and getValueAt and setValueAt rebuild it to find a row. Column 0 is an editable
 * Boolean selection box; the other columns are read-only display text.
 */
package com.telvizo.genepanel.ui.tables;

import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.util.RuleSetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class RuleSetEntryTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	/**
	 * getColumnCount uses this vector's size, and getValueAt returns an empty string for any
	 * column past index 6.
	 */
	private Vector<String> allColumns = RuleSetUtil.getRuleSetTableModelColumnVector();
	private List<RuleEntry> ruleSetEntryListFromActionMap;
	
	public RuleSetEntryTableModel(){}
	
	public RuleSetEntryTableModel(List<RuleEntry> ruleSetEntryListFromActionMap_) {
		setRuleSetEntryListFromActionMap(ruleSetEntryListFromActionMap_);			
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// rowIndex counts only filtered entries, so row 0 is the first filtered entry, not
		// necessarily the first in the list.
		RuleEntry actualRuleEntry = getActualRuleEntry(rowIndex);
		if(actualRuleEntry == null) return;
		String value = String.valueOf(aValue);
		switch (columnIndex) {
			case 0:
				actualRuleEntry.setSelected(Boolean.valueOf(value));
				break;
			case 1:
				actualRuleEntry.setChr(value);
				break;
			case 2:
				// Non-numeric text makes Integer.valueOf throw NumberFormatException; since only
				// column 0 is editable, table edits reach only case 0.
				actualRuleEntry.setStart(Integer.valueOf(value));
				break;
			case 3:
				actualRuleEntry.setRef(value);
				break;
			case 4:
				actualRuleEntry.setAllele(value);
				break;
			case 5:
				actualRuleEntry.setType(value);
				break;
			case 6:
				actualRuleEntry.setAction(value);
				break;
			
			default: break;
		}
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		RuleEntry actualRuleEntry = getActualRuleEntry(rowIndex);
		// A null element shows as an unchecked box with blank cells.
		if(actualRuleEntry == null) return columnIndex == 0?false:"";
		switch (columnIndex) {
			case 0:
				return actualRuleEntry.isSelected();
			case 1:
				return actualRuleEntry.getChr();
			case 2:
				// CNV entries show their stored range, for example start 100 and stop 200 display
				// as "100 - 200". Other entries show the start plus one, for example a stored 99
				// displays as 100.
				if(actualRuleEntry.isCNVEntry()) {
					return actualRuleEntry.getStart() +  " - "  + actualRuleEntry.getStop();
				}
				return actualRuleEntry.getStart() + 1;
			case 3:
				String ref = actualRuleEntry.getRef();
				// A null or blank ref or allele displays as "-".
				return ref == null || ref.trim().isEmpty()?"-":ref;
			case 4: //allele
				String allele = actualRuleEntry.getAllele();
				return allele == null || allele.trim().isEmpty()?"-":allele;
			case 5:
				String type = actualRuleEntry.getType();
				// The type codes "-1", "0" and "1" display as Deletion, SNP and Insertion; any
				// other text is shown unchanged.
				if(type.equalsIgnoreCase("-1")) {
					return "Deletion";
				}
				if(type.equalsIgnoreCase("0")) {
					return "SNP";
				}
				if(type.equalsIgnoreCase("1")) {
					return "Insertion";
				}
				return type;
			case 6:
				return actualRuleEntry.getAction();
			default: break;
		}
		return "";		
	}
	/**
	 * Builds a new list on each call, so every cell lookup walks the whole backing list.
	 */
	private List<RuleEntry> getOnlyFilteredRow() {
		List<RuleEntry> list = new ArrayList<>();
		for(RuleEntry re : getRuleSetEntryListFromActionMap()) {
			if(re.isFiltered()) {
				list.add(re);
			}
		}
		return list;
	}
	private RuleEntry getActualRuleEntry(int rowIndex_) {
		// An index outside the filtered subset throws IndexOutOfBoundsException.
		return getOnlyFilteredRow().get(rowIndex_);
	}

	@Override
	public boolean isCellEditable(int rowIndex_, int columnIndex_) {
		return columnIndex_ == 0;
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex_) {
		if(columnIndex_ == 0) { //0th column is always a selection column
			return Boolean.class;
		}
		return super.getColumnClass(columnIndex_);
	}

	@Override
	public String getColumnName(int column) {
		return allColumns.get(column);
	}
	
	public List<RuleEntry> getRuleSetEntryListFromActionMap(){
		// Creating an empty list here means a model built with the no-argument constructor, or
		// given null, reports zero rows.
		if(ruleSetEntryListFromActionMap == null) {
			ruleSetEntryListFromActionMap = new ArrayList<>();
		}
		return ruleSetEntryListFromActionMap;
	}
	

	/**
	 * @param ruleSetEntryListFromActionMap_ the ruleSetEntryListFromActionMap to set
	 */
	public void setRuleSetEntryListFromActionMap(List<RuleEntry> ruleSetEntryListFromActionMap_) {
		// Stores the caller's list itself, so later changes to it show up in the table.
		this.ruleSetEntryListFromActionMap =  ruleSetEntryListFromActionMap_;
	}

	@Override
	public int getRowCount() {
		// Any exception while counting is printed, and the table then reports zero rows.
		try {
			return (int) getRuleSetEntryListFromActionMap().stream().filter(re->re.isFiltered()).count();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int getColumnCount() {
		return allColumns.size();
	}
	
}

/*
 * Returns the same check box for every header cell it paints, so that box's state is what the
 * header shows. The constructor attaches the optional item listener, then registers the instance
 * as the header's mouse listener.
 */
package com.telvizo.utils;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A check box in column 0's header. A click on that header toggles it and sets column 0 of every
 * row to the new state. Only the newest renderer of a table listens to its header.
 */
public class CheckBoxHeaderRenderer extends MouseAdapter implements TableCellRenderer {

	private final JCheckBox checkBox;
	private final JTable table;

	public CheckBoxHeaderRenderer(JTable table_, String text_, ItemListener itemListener_) {
		table = table_;
		checkBox = new JCheckBox(text_);
		checkBox.setBorderPainted(true);
		checkBox.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		if (itemListener_ != null) {
			checkBox.addItemListener(itemListener_);
		}
		JTableHeader header = table.getTableHeader();
		// Earlier renderers are dropped so that one click does not toggle twice and cancel itself
		// out.
		for (MouseListener listener : header.getMouseListeners()) {
			if (listener instanceof CheckBoxHeaderRenderer) {
				header.removeMouseListener(listener);
			}
		}
		header.addMouseListener(this);
	}

	public void setSelected(boolean selected_) {
		checkBox.setSelected(selected_);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table_, Object value_, boolean isSelected_, boolean hasFocus_, int row_, int column_) {
		return checkBox;
	}

	@Override
	public void mouseClicked(MouseEvent event_) {
		int column = table.getTableHeader().columnAtPoint(event_.getPoint());
		// columnAtPoint gives -1 off any column, and converting to the model index keeps this
		// check correct after the user reorders columns.
		if (column < 0 || table.convertColumnIndexToModel(column) != 0) {
			return;
		}
		boolean selected = !checkBox.isSelected();
		checkBox.setSelected(selected);
		TableModel model = table.getModel();
		// Each row is written through the model; with no rows, only the box's state changes.
		for (int row = 0; row < model.getRowCount(); row++) {
			model.setValueAt(selected, row, 0);
		}
		table.getTableHeader().repaint();
		table.repaint();
	}
}

package com.telvizo.cgh.application.framework;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A page of the program that can show its data again.
 */
public abstract class TabPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public TabPanel(LayoutManager layout_) {
		super(layout_);
	}

	public abstract void refresh();
}

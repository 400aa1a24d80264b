/*
 * Hands the layout manager to JPanel's constructor and adds nothing else to the panel.
 */
package com.telvizo.cgh.ui.components.graphicComponents;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * The program's plain JPanel.
 */
public class GPRPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public GPRPanel(LayoutManager layout_) {
		super(layout_);
	}
}

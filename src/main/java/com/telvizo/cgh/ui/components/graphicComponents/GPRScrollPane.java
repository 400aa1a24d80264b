/*
 * Sets the given component as the scroll pane's view through JScrollPane's constructor and adds no
 * other behaviour.
 */
package com.telvizo.cgh.ui.components.graphicComponents;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * The program's plain JScrollPane.
 */
public class GPRScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	public GPRScrollPane(Component view_) {
		super(view_);
	}
}

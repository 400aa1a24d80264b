/*
 * Passes its text straight to JLabel; all other behaviour is JLabel's own.
 */
package com.telvizo.cgh.ui.components.graphicComponents;

import javax.swing.JLabel;

/**
 * The program's plain JLabel.
 */
public class GPRLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	public GPRLabel(String text_) {
		super(text_);
	}
}

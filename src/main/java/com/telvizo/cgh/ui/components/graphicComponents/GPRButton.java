/*
 * Only forwards the label text to JButton and adds no behaviour of its own.
 */
package com.telvizo.cgh.ui.components.graphicComponents;

import javax.swing.JButton;

/**
 * The program's plain JButton.
 */
public class GPRButton extends JButton {

	private static final long serialVersionUID = 1L;

	public GPRButton(String text_) {
		super(text_);
	}
}

package com.telvizo.genepanel.ui.dialog;

import javax.swing.JFileChooser;

import org.apache.commons.chain.Context;

/**
 * A file chooser of the program that builds its UI when its data is loaded.
 */
public abstract class GPRFileChooserDialog extends JFileChooser {

	private static final long serialVersionUID = 1L;

	public GPRFileChooserDialog(String name_) {
		setName(name_);
	}

	public abstract void createUI();

	public abstract boolean loadData(Context context_);
}

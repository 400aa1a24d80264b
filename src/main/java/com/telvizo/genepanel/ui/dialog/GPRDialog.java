package com.telvizo.genepanel.ui.dialog;

import com.telvizo.genepanel.utility.GenePanelUtility;

import javax.swing.JDialog;

import org.apache.commons.chain.Context;

/**
 * A modal dialog of the program. The caller shows it when loadData returns true.
 */
public abstract class GPRDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public GPRDialog() {
		this("mainFrame");
	}

	public GPRDialog(String ownerFrameName_) {
		super(GenePanelUtility.getDialogOwnerFrame(ownerFrameName_), true);
	}

	public abstract void init();

	public abstract boolean loadData(Context context_);
}

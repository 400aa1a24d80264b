package com.telvizo.genepanel.utility;

import com.telvizo.framework.main.MainApp;

import java.awt.Component;
import java.awt.Frame;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Helpers for the dialogs: owner frames and rule set names.
 */
public class GenePanelUtility {

	/**
	 * @return the open frame of that name, else the main frame
	 */
	public static JFrame getDialogOwnerFrame(String name_) {
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof JFrame && frame.isDisplayable() && frame.getName().equals(name_)) {
				return (JFrame) frame;
			}
		}
		return MainApp.mainFrame;
	}

	public static boolean checkSpecialCharsInName(String name_) {
		return !getSpeacialCharsInName(name_).isEmpty();
	}

	/**
	 * @return the characters of the name other than letters, digits, space, '_' and '-'
	 */
	public static String getSpeacialCharsInName(String name_) {
		return name_.replaceAll("[A-Za-z0-9 _-]", "");
	}

	/**
	 * Shows an error and returns false when a rule set of that name already exists under that
	 * genome build.
	 */
	public static boolean checkForDuplicateRuleSetName(Component parent_, List<String> displayNames_, String name_, String genomeBuild_) {
		if (displayNames_.contains(name_ + " (" + genomeBuild_ + ")")) {
			JOptionPane.showMessageDialog(parent_, Messages.applyPattern(152612, new Object[] { name_, genomeBuild_ }), Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}

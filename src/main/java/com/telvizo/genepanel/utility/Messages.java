/*
 * Fetches display texts from one resource bundle that is loaded when the class initializes.
 * Numeric ids become string keys, and patterns are filled by MessageFormat.
 */
package com.telvizo.genepanel.utility;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The program's texts by id, from messages.properties beside this class.
 */
public class Messages {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.telvizo.genepanel.utility.messages");

	public static String getMessage(int id_) {
		return getMessage(String.valueOf(id_));
	}

	public static String getMessage(String key_) {
		// An unknown key throws MissingResourceException; it does not return null.
		return BUNDLE.getString(key_);
	}

	public static String applyPattern(int id_, Object[] arguments_) {
		return MessageFormat.format(getMessage(id_), arguments_);
	}
}

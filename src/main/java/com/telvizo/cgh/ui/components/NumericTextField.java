package com.telvizo.cgh.ui.components;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes digits only, at most the given number of them.
 */
public class NumericTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	public NumericTextField(final int maxDigits_) {
		PlainDocument document = new PlainDocument();
		document.setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
				replace(fb, offset, 0, text, attr);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				String digits = text == null ? "" : text;
				if (digits.matches("[0-9]*") && fb.getDocument().getLength() - length + digits.length() <= maxDigits_) {
					super.replace(fb, offset, length, digits, attrs);
				}
			}
		});
		setDocument(document);
	}

	/**
	 * @return the typed value, or null when the field is empty
	 */
	public Long getNumber() {
		String text = getText();
		return text.isEmpty() ? null : Long.valueOf(text);
	}
}

/*
 * Formats elapsed time, lists the five variant categories and shows a message or yes/no dialog
 * with a scrollable details area. The panel is built on the calling thread and then shown on the
 * event thread, and the caller blocks until the dialog closes.
 */
package com.telvizo.genepanel.utility;

import com.telvizo.framework.main.MainApp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Timing text, variant categories and the message dialog with details.
 */
public class PipelineUtil {

	public static String getTotalTime(long start_, long end_) {
		// Inputs are milliseconds: start 1000 and end 3500 give 2.5, printed as "2.500 s" with the
		// default locale's decimal separator.
		return String.format("%.3f s", (end_ - start_) / 1000.0);
	}

	public static String[] getCategoryNames() {
		return new String[] { "Pathogenic", "Likely Pathogenic", "Uncertain Significance", "Likely Benign", "Benign" };
	}

	/**
	 * Shows the header with the count above a scrollable details text, on the event thread.
	 * @return the JOptionPane option chosen (YES_OPTION or NO_OPTION when askYesNo)
	 */
	public static int showDialog(String header_, String details_, String title_, boolean askYesNo_, boolean isError_, Long count_) {
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(new JLabel(header_ + " (" + count_ + ")"), BorderLayout.NORTH);
		JTextArea detailsArea = new JTextArea(details_);
		detailsArea.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(detailsArea);
		scrollPane.setPreferredSize(new Dimension(500, 200));
		panel.add(scrollPane, BorderLayout.CENTER);
		int messageType = isError_ ? JOptionPane.ERROR_MESSAGE : askYesNo_ ? JOptionPane.QUESTION_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
		// A one-element array lets the lambda hand back the chosen option, because captured locals
		// must be effectively final.
		int[] option = { JOptionPane.OK_OPTION };
		Runnable show = () -> {
			if (askYesNo_) {
				option[0] = JOptionPane.showConfirmDialog(MainApp.mainFrame, panel, title_, JOptionPane.YES_NO_OPTION, messageType);
			} else {
				JOptionPane.showMessageDialog(MainApp.mainFrame, panel, title_, messageType);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(show);
			} catch (InterruptedException | InvocationTargetException e) {
				e.printStackTrace();
				// If showing fails or the wait is interrupted, the caller gets NO_OPTION, so a
				// yes/no question counts as declined.
				return JOptionPane.NO_OPTION;
			}
		}
		return option[0];
	}
}

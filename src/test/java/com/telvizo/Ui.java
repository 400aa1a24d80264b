/*
 * Gives tests one shared running application and a safe way to drive Swing from the test thread.
 * edt runs work on the event thread and rethrows its exception. later and click queue work without
 * waiting, so modal windows can open. waitFor polls with a time limit, and the search helpers walk
 * component trees until a match is found.
 */
package com.telvizo;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.dialog.GPRDialog;

import htsjdk.samtools.reference.FastaSequenceIndexCreator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Application;

/**
 * Starts the program once for all tests, with a temporary rule set folder and a tiny reference
 * (chr1 is ACGT ten times), and drives its windows on the event thread.
 */
public final class Ui {

	public static Path dir;

	public static synchronized void start() throws Exception {
		// dir also serves as the started flag, and synchronized keeps two test classes from
		// launching twice.
		if (dir != null) {
			return;
		}
		dir = Files.createTempDirectory("rulesets");
		Path fasta = dir.resolve("ref.fa");
		Files.writeString(fasta, ">chr1\n" + "ACGT".repeat(10) + "\n");
		// Writes the .fai index beside the FASTA; the true argument allows an existing index to be
		// overwritten.
		FastaSequenceIndexCreator.create(fasta, true);
		System.setProperty("reference.GRCh37", fasta.toString());
		System.setProperty("rulesets.dir", dir.resolve("store").toString());
		Application.launch(MainApp.class, new String[] { "Rules", "GRCh37" });
		// launch hands startup to the event thread, so the caller waits until the main frame is
		// showing.
		waitFor(() -> MainApp.mainFrame != null && MainApp.mainFrame.isShowing());
	}

	public static <T> T edt(Callable<T> call_) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		// The exception is caught inside the runnable; otherwise invokeAndWait would wrap it in
		// InvocationTargetException and the test would lose its original type.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call_.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/** Shows the dialog as the page does when its data loads, and waits for it. */
	public static void show(GPRDialog dialog_, Context context_) throws InterruptedException {
		// Queued instead of run through edt, because setVisible on a modal dialog blocks until the
		// dialog closes.
		later(() -> {
			if (dialog_.loadData(context_)) {
				dialog_.setVisible(true);
			}
		});
		waitFor(dialog_::isShowing);
	}

	/** Runs later on the event thread, for steps that open a modal window. */
	public static void later(Runnable run_) {
		SwingUtilities.invokeLater(run_);
	}

	public static void waitFor(Supplier<Boolean> condition_) throws InterruptedException {
		// Twenty-second deadline; the condition is checked on the test thread every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition_.get()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container root_, Class<T> type_) {
		// Only showing components match, so hidden ones are skipped.
		return (T) search(root_, child -> type_.isInstance(child) && child.isShowing());
	}

	public static AbstractButton button(Container root_, String text_) {
		return (AbstractButton) search(root_, child -> child instanceof AbstractButton && text_.equals(((AbstractButton) child).getText()));
	}

	/**
	 * Depth-first and pre-order: a matching parent wins over its children, the first match in
	 * component order is returned, and null means none.
	 */
	private static Component search(Container root_, Predicate<Component> wanted_) {
		for (Component child : root_.getComponents()) {
			if (wanted_.test(child)) {
				return child;
			}
			Component found = child instanceof Container ? search((Container) child, wanted_) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for a showing window that holds a component of that type. */
	public static <T extends Component> T waitForShowing(Class<T> type_) throws Exception {
		AtomicReference<T> found = new AtomicReference<>();
		waitFor(() -> {
			for (Window window : Window.getWindows()) {
				// The window can itself be the wanted type, such as a dialog class, or can contain
				// it, such as a JOptionPane inside its dialog.
				if (window.isShowing() && (type_.isInstance(window) || find(window, type_) != null)) {
					found.set(type_.isInstance(window) ? type_.cast(window) : find(window, type_));
					return true;
				}
			}
			return false;
		});
		return found.get();
	}

	/** Waits for an option pane, answers it and returns its text. */
	public static String answer(int option_) throws Exception {
		JOptionPane pane = waitForShowing(JOptionPane.class);
		return edt(() -> {
			String text = text(pane);
			// Setting the value closes the pane's dialog, and the blocked show call returns that
			// option.
			pane.setValue(option_);
			return text;
		});
	}

	private static String text(Component component_) {
		StringBuilder text = new StringBuilder();
		if (component_ instanceof JLabel && ((JLabel) component_).getText() != null) {
			text.append(((JLabel) component_).getText()).append('\n');
		} else if (component_ instanceof JTextComponent) {
			text.append(((JTextComponent) component_).getText()).append('\n');
		}
		// Button labels are skipped, so the text holds only the message.
		if (component_ instanceof Container && !(component_ instanceof AbstractButton)) {
			for (Component child : ((Container) component_).getComponents()) {
				text.append(text(child));
			}
		}
		return text.toString();
	}

	/** Clicks a button later on the event thread. */
	public static void click(AbstractButton button_) {
		later(button_::doClick);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner_, String name_) throws Exception {
		// getDeclaredField looks only at the runtime class, so the field must be declared there
		// and not in a superclass.
		Field field = owner_.getClass().getDeclaredField(name_);
		field.setAccessible(true);
		return (T) field.get(owner_);
	}
}

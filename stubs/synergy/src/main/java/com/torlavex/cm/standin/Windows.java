/*
 * Stand-in for the CM system (stubs/synergy), not the product itself: the CM client's own windows
 * as plain Swing windows showing what the database holds, or console output without a display.
 */
package com.torlavex.cm.standin;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public final class Windows {
	private Windows() {
	}

	public static void show(String title, String text) {
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println("[" + title + "]\n" + text);
			return;
		}
		SwingUtilities.invokeLater(() -> {
			JTextArea area = new JTextArea(text, 25, 90);
			area.setEditable(false);
			frame(title, new JScrollPane(area));
		});
	}

	/** A form of text fields; OK hands their values to done, whose failure is shown. */
	public static void ask(String title, String[] labels, Consumer<String[]> done) {
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println("[" + title + "] needs a display");
			return;
		}
		SwingUtilities.invokeLater(() -> {
			JPanel fields = new JPanel(new GridLayout(labels.length, 2, 4, 4));
			JTextField[] in = new JTextField[labels.length];
			for (int i = 0; i < labels.length; i++) {
				fields.add(new JLabel(labels[i]));
				fields.add(in[i] = new JTextField(40));
			}
			JButton ok = new JButton("OK");
			JPanel all = new JPanel(new BorderLayout(4, 4));
			all.add(fields, BorderLayout.CENTER);
			all.add(ok, BorderLayout.SOUTH);
			JFrame f = frame(title, all);
			ok.addActionListener(e -> {
				String[] values = new String[in.length];
				for (int i = 0; i < in.length; i++) {
					values[i] = in[i].getText().trim();
				}
				try {
					done.accept(values);
					f.dispose();
				} catch (RuntimeException ex) {
					JOptionPane.showMessageDialog(f, ex.getMessage(), title, JOptionPane.ERROR_MESSAGE);
				}
			});
		});
	}

	private static JFrame frame(String title, java.awt.Component c) {
		JFrame f = new JFrame(title);
		f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		f.add(c);
		f.pack();
		f.setVisible(true);
		return f;
	}
}

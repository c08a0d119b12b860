package de.evbelor.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Leiste für die Schaltflächen am unteren Rand eines Dialogs: eine Gruppe links, eine
 * rechts.
 */
public class JButtonBar extends JPanel {

	private JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	/**
	 * Konstruktor.
	 */
	public JButtonBar() {
		super(new BorderLayout());
		add(left, BorderLayout.WEST);
		add(right, BorderLayout.EAST);
	}

	/**
	 * Setzt die Komponenten der linken Gruppe.
	 */
	public void setLeftButtons(Component... buttons) {
		left.removeAll();
		for (Component button : buttons)
			left.add(button);
		revalidate();
	}

	/**
	 * Setzt die rechte Gruppe: eine Schaltfläche je Action.
	 */
	public void setRightButtons(Action... actions) {
		right.removeAll();
		for (Action action : actions)
			right.add(new JButton(action));
		revalidate();
	}
}

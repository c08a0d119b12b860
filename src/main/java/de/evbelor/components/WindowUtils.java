package de.evbelor.components;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Hilfen für Fenster.
 */
public class WindowUtils {

	/**
	 * Setzt die Komponente mittig über das Fenster, ohne Fenster mittig auf den Bildschirm.
	 */
	public static void centerComponent(Component component, Window window) {
		Rectangle bounds = window != null ? window.getBounds() : new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		component.setLocation(bounds.x + (bounds.width - component.getWidth()) / 2, bounds.y + (bounds.height - component.getHeight()) / 2);
	}
}

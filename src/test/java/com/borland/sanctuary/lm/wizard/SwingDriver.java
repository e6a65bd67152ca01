package com.borland.sanctuary.lm.wizard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;

/** Finds and drives Swing components of the wizard and the editor from a test thread. */
class SwingDriver {

    /** GUI tests need a display: skipped without one, except in CI where .ci/run starts Xvfb. */
    static void assumeDisplay() {
        if (GraphicsEnvironment.isHeadless()) {
            assertFalse("true".equals(System.getenv("CI")), "CI must run the GUI tests on the Xvfb display of .ci/run");
            Assumptions.assumeTrue(false, "no display");
        }
        // MouseEvent's class initialisation takes the toolkit lock: done here, before a window shows, it
        // can't meet the X event thread initialising it for a window that opens under the pointer
        try {
            Class.forName("java.awt.event.MouseEvent");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    static void onEdt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The page's text area, not one of the labels (LabelTextArea) of its title and instructions. */
    static JTextArea textArea(Container root) {
        for (Component c : root.getComponents()) {
            if (c.getClass() == JTextArea.class)
                return (JTextArea) c;
            if (c instanceof Container && textArea((Container) c) != null)
                return textArea((Container) c);
        }
        return null;
    }

    /** A page's own component, by its field name. */
    static <T> T field(Object page, String name, Class<T> type) {
        try {
            java.lang.reflect.Field f = page.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return type.cast(f.get(page));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void click(Container root, String text) {
        AbstractButton b = find(root, AbstractButton.class, text);
        if (b == null)
            fail("no button " + text);
        onEdt(b::doClick);
    }

    /** Starts an action that opens a modal option pane; returns the pane once it shows. */
    static JOptionPane startModal(Runnable action) {
        SwingUtilities.invokeLater(action);
        return waitForPane();
    }

    static JOptionPane waitForPane() {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane pane = find(((JDialog) w).getContentPane(), JOptionPane.class, null);
                    if (pane != null)
                        return pane;
                }
            }
            sleep(100);
        }
        fail("no message dialog");
        return null;
    }

    /** Closes the pane with the given value and waits until the action that opened it has returned. */
    static void answer(JOptionPane pane, Object value) {
        onEdt(() -> pane.setValue(value));
        for (int i = 0; i < 100 && pane.isShowing(); i++)
            sleep(50);
        onEdt(() -> { });
        onEdt(() -> { });
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

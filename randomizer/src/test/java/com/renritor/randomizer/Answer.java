package com.renritor.randomizer;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import com.renritor.randomizer.gui.MainFrame;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: waits on its own thread for a showing window that holds a component of the given
 * type (a modal dialog blocks the thread that opened it) and answers it on the event thread.
 */
public abstract class Answer extends Thread {
    private final Class type;
    /**
     * Set on this thread and read by check only after join, which makes the writes visible there.
     */
    private Throwable failure;
    private boolean answered;
    /** What the answered option pane said, when the answer records it. */
    public String message;

    public Answer(Class type) {
        this.type = type;
        // Daemon, so a watcher that never finds its window does not keep the test VM alive.
        setDaemon(true);
        // Starts watching at once, so create it before the action that opens the window.
        start();
    }

    protected abstract void answer(Component found) throws Exception;

    public void run() {
        try {
            // 400 tries 50 ms apart give up after about 20 seconds, inside the 30-second join in
            // check.
            for (int tries = 0; tries < 400; tries++) {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    // Hidden windows are skipped; with no name, any component of the type matches.
                    final Component found = windows[i].isShowing() ? find(windows[i], type, null) : null;
                    if (found != null) {
                        // Lets a modal dialog shown from another thread reach its wait first, so
                        // the answer can't close it before that wait begins.
                        Thread.sleep(300);
                        // Runs on the event thread, where Swing components must be touched;
                        // anything the answer throws is kept for check.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                try {
                                    answer(found);
                                } catch (Throwable t) {
                                    failure = t;
                                }
                            }
                        });
                        answered = true;
                        return;
                    }
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            failure = e;
        }
    }

    /** Waits for the answer; rethrows what went wrong in it. */
    public void check() throws Throwable {
        join(30000);
        if (failure != null) {
            throw failure;
        }
        // Fails when polling ran out or the join timed out before an answer.
        assertTrue("no " + type.getName() + " was shown", answered);
    }

    /** Closes an option pane with its first option; returns its message. */
    public static String close(Component pane) {
        JOptionPane p = (JOptionPane) pane;
        p.setValue(new Integer(JOptionPane.YES_OPTION));
        return String.valueOf(p.getMessage());
    }

    /** Starts the program, and adds the files through Add Data File and its chooser. */
    public static MainFrame start(final File[] files) throws Throwable {
        MainFrame.main(new String[0]);
        MainFrame frame = MainFrame.getApplication();
        if (files.length > 0) {
            // Started before the click, since the click can block this thread in a modal chooser
            // until it is answered.
            Answer chooser = new Answer(JFileChooser.class) {
                protected void answer(Component found) {
                    ((JFileChooser) found).setSelectedFiles(files);
                    ((JFileChooser) found).approveSelection();
                }
            };
            button(frame, MainFrame.OPEN).doClick();
            chooser.check();
        }
        return frame;
    }

    /** The console's text. */
    public static String console(MainFrame frame) {
        return ((JTextPane) find(frame, JTextPane.class, null)).getText();
    }

    /** A private field of o, such as one of a dialog's controls. */
    public static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared in o's own class, not inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Writes text to a new file in dir. */
    public static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        // Overwrites a file of that name if one exists; the text is written in the platform's
        // default charset.
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /** The first component in c of the given type, and with that text or tooltip unless null. */
    public static Component find(Component c, Class type, String name) {
        // With a name given the component is cast to AbstractButton, so names only work with
        // button types.
        if (type.isInstance(c) && (name == null || name.equals(((AbstractButton) c).getText())
                || name.equals(((AbstractButton) c).getToolTipText()))) {
            return c;
        }
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                Component found = find(children[i], type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The button in c whose text or tooltip is name. */
    public static AbstractButton button(Component c, String name) {
        return (AbstractButton) find(c, AbstractButton.class, name);
    }
}

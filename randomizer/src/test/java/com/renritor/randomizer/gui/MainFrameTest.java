/*
 * Checks MainFrame through Answer: the window's title, menus, toolbar, file table and welcome
 * text; which added files are listed and which are reported; the chooser's file filter; deleting
 * selected rows; and the Help Contents item with and without Randomizer.chm in the working
 * directory. Each test starts its own frame and disposes of it afterwards.
 */
package com.renritor.randomizer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renritor.randomizer.Answer;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainFrameTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainFrame frame;

    @After
    public void stop() {
        frame.dispose();
    }

    private File file(String name, String text) throws Exception {
        return Answer.write(tmp.getRoot(), name, text);
    }

    private JTable table() {
        return (JTable) Answer.find(frame, JTable.class, null);
    }

    @Test
    public void startOpensTheWindowWithItsMenusToolbarTableAndWelcome() throws Throwable {
        frame = Answer.start(new File[0]);
        assertTrue(frame.isShowing());
        assertEquals("Script Data Randomizer", frame.getTitle());
        assertEquals("File", frame.getJMenuBar().getMenu(0).getText());
        assertEquals("Run", frame.getJMenuBar().getMenu(1).getText());
        assertEquals("Help", frame.getJMenuBar().getMenu(2).getText());
        assertNotNull(Answer.button(frame, MainFrame.RANDOMIZE));
        assertEquals("No. of Data lines", table().getColumnName(2));
        // Compares the whole console, so nothing else may have been printed at start.
        assertEquals("Welcome to Script Data File Randomizer!\n", Answer.console(frame));
    }

    @Test
    public void addListsValidFilesAndReportsTheOthers() throws Throwable {
        // tab.txt has 3 columns and 2 data lines once the blank line is skipped, and space.dat has
        // 2 columns and 3 lines; short.txt fails on its one-value row and labels.txt has no data,
        // so only the first two become rows.
        File tab = file("tab.txt", "Trial\tCond\tWord\n1\tA\t\"big dog\"\n\n2\tB\tcat\n");
        File space = file("space.dat", "$Trial $Cond\n1 A\n2 B\n3 A\n");
        File shortRow = file("short.txt", "Trial Cond\n1 A\n2\n");
        File labels = file("labels.txt", "Trial Cond\n");
        frame = Answer.start(new File[] {tab, space, shortRow, labels});
        assertEquals(2, table().getRowCount());
        assertEquals("tab.txt", table().getValueAt(0, 0));
        // Column 1 is the column count and column 2 the number of data lines.
        assertEquals(new Integer(3), table().getValueAt(0, 1));
        assertEquals(new Integer(2), table().getValueAt(0, 2));
        assertEquals("space.dat", table().getValueAt(1, 0));
        assertEquals(new Integer(2), table().getValueAt(1, 1));
        assertEquals(new Integer(3), table().getValueAt(1, 2));
        String console = Answer.console(frame);
        assertTrue(console.contains("ERROR>> Mismatch in the number of column between the label line and line 1"));
        assertTrue(console.contains("ERROR>> No valid data lines have been found in the Data File"));
    }

    @Test
    public void theChooserShowsOnlyFoldersDatAndTxtFiles() throws Throwable {
        frame = Answer.start(new File[0]);
        Answer chooser = new Answer(JFileChooser.class) {
            protected void answer(Component found) throws Exception {
                JFileChooser c = (JFileChooser) found;
                assertEquals("*.dat, *.txt", c.getFileFilter().getDescription());
                // Folders pass and so do .dat and .txt files, while .csv and a file named just
                // "dat" with no dot are refused; cancelling adds nothing.
                assertTrue(c.getFileFilter().accept(tmp.newFolder("sub")));
                assertTrue(c.getFileFilter().accept(tmp.newFile("a.dat")));
                assertTrue(c.getFileFilter().accept(tmp.newFile("b.txt")));
                assertFalse(c.getFileFilter().accept(tmp.newFile("c.csv")));
                assertFalse(c.getFileFilter().accept(tmp.newFile("dat")));
                c.cancelSelection();
            }
        };
        Answer.button(frame, MainFrame.OPEN).doClick();
        chooser.check();
        assertEquals(0, table().getRowCount());
    }

    @Test
    public void deleteRemovesTheSelectedRowsOrSaysNoneIsSelected() throws Throwable {
        File a = file("a.txt", "X Y\n1 2\n");
        File b = file("b.txt", "X Y\n3 4\n");
        File c = file("c.txt", "X Y\n5 6\n");
        frame = Answer.start(new File[] {a, b, c});
        // With nothing selected, Delete only reports that; selecting rows 0 and 1 then removes
        // a.txt and b.txt and leaves c.txt.
        Answer.button(frame, MainFrame.DELETE).doClick();
        assertTrue(Answer.console(frame).endsWith("CMD>> Delete\n      No File Selected\n"));
        table().setRowSelectionInterval(0, 1);
        Answer.button(frame, MainFrame.DELETE).doClick();
        assertEquals(1, table().getRowCount());
        assertEquals("c.txt", table().getValueAt(0, 0));
        assertTrue(Answer.console(frame).endsWith("Total number of files removed: 2\n"));
    }

    /**
     * The timeout ends the test if a dialog left open blocks a click.
     */
    @Test(timeout = 60000)
    public void contentsOpensTheHelpDocumentOrSaysItIsNotFound() throws Throwable {
        frame = Answer.start(new File[0]);
        // The stand-in reader prints a line and shows no dialog, so the click returns at once.
        frame.getJMenuBar().getMenu(2).getItem(0).doClick();

        // Moving Randomizer.chm out of the working directory makes Contents show a modal not-found
        // pane, which is answered on the Answer thread; the finally block moves the file back even
        // if an assertion fails.
        File doc = new File("Randomizer.chm");
        File away = new File("Randomizer.chm.away");
        assertTrue(doc.renameTo(away));
        try {
            Answer notFound = new Answer(JOptionPane.class) {
                protected void answer(Component found) {
                    message = close(found);
                }
            };
            frame.getJMenuBar().getMenu(2).getItem(0).doClick();
            notFound.check();
            assertEquals("Randomizer.chm not found", notFound.message);
        } finally {
            away.renameTo(doc);
        }
    }
}

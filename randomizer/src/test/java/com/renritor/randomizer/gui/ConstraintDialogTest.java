/*
 * Tests ConstraintDialog against a MainFrame with no files, whose DataInfo gets the labels Trial,
 * Cond and Block and a temporary output directory before each dialog is built. The dialog's
 * private controls are reached through Answer.field and driven directly, and refusals are modal
 * option panes answered on a second thread. The tests cover columns that boxes may not share,
 * controls enabled by earlier choices, refused entries, Apply, the folder button, Reset and
 * Cancel.
 */
package com.renritor.randomizer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renritor.randomizer.Answer;
import com.renritor.randomizer.data.DataInfo;

import java.awt.Component;
import java.io.File;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConstraintDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainFrame frame;
    private DataInfo info;

    @Before
    public void start() throws Throwable {
        frame = Answer.start(new File[0]);
        info = frame.getRandomize().getDataInfo();
        // Labels added straight to DataInfo give each column box the three names plus the entry at
        // index 0, four items in all.
        info.variable_Label.addAll(Arrays.asList("Trial", "Cond", "Block"));
        info.outputDirectory = tmp.getRoot().getPath();
    }

    @After
    public void stop() {
        frame.dispose();
    }

    private ConstraintDialog dialog;

    /**
     * Builds a new dialog on each call and keeps it in the field that box and text read from.
     */
    private ConstraintDialog dialog() {
        dialog = new ConstraintDialog(frame, frame.getRandomize());
        return dialog;
    }

    private JComboBox box(String name) throws Exception {
        return (JComboBox) Answer.field(dialog, name);
    }

    private JTextField text(String name) throws Exception {
        return (JTextField) Answer.field(dialog, name);
    }

    /** Commits text in the field with Enter; returns what the refusal said, or null. */
    private String enter(String field, String value) throws Throwable {
        text(field).setText(value);
        // The answer thread starts before Enter is posted, because the refusal pane is modal and
        // blocks the posting thread until it is closed; check fails if no pane appears.
        Answer refusal = new Answer(JOptionPane.class) {
            protected void answer(Component found) {
                message = close(found);
            }
        };
        text(field).postActionEvent();
        refusal.check();
        return refusal.message;
    }

    @Test
    public void aColumnTakenByAnotherBoxSnapsBack() throws Exception {
        dialog();
        box("blocking1ColumnComboBox").setSelectedItem("Cond");
        box("runLengthControlColumnComboBox").setSelectedItem("Block");
        // Cond is on level 1 and Block on run length, so moving level 1 to Block snaps back to
        // Cond; level 2 and grouping fall to index 0 when given a taken column, and the free Trial
        // is kept.
        box("blocking1ColumnComboBox").setSelectedItem("Block");
        assertEquals("Cond", box("blocking1ColumnComboBox").getSelectedItem());
        box("blocking2ColumnComboBox").setSelectedItem("Cond");
        assertEquals(0, box("blocking2ColumnComboBox").getSelectedIndex());
        box("groupingColumnComboBox").setSelectedItem("Block");
        assertEquals(0, box("groupingColumnComboBox").getSelectedIndex());
        box("groupingColumnComboBox").setSelectedItem("Trial");
        assertEquals("Trial", box("groupingColumnComboBox").getSelectedItem());
    }

    @Test
    public void controlsAreEnabledByTheChoicesTheyDependOn() throws Exception {
        dialog();
        // The level 2 column box waits on a level 1 column, and the level 2 type box on a level 2
        // column; clearing level 1 resets both level 2 boxes to index 0 and disables them.
        assertFalse(box("blocking2ColumnComboBox").isEnabled());
        box("blocking1ColumnComboBox").setSelectedItem("Cond");
        assertTrue(box("blocking1TypeComboBox").isEnabled());
        assertTrue(box("blocking2ColumnComboBox").isEnabled());
        assertFalse(box("blocking2TypeComboBox").isEnabled());
        box("blocking2ColumnComboBox").setSelectedItem("Block");
        box("blocking2TypeComboBox").setSelectedIndex(4);
        assertTrue(box("blocking2TypeComboBox").isEnabled());
        box("blocking1ColumnComboBox").setSelectedIndex(0);
        assertEquals(0, box("blocking2ColumnComboBox").getSelectedIndex());
        assertEquals(0, box("blocking2TypeComboBox").getSelectedIndex());
        assertFalse(box("blocking2ColumnComboBox").isEnabled());
        assertFalse(box("blocking2TypeComboBox").isEnabled());

        // The run-length box follows the trial randomization checkbox, which updates info at once,
        // and the threshold field follows a chosen run-length column.
        assertFalse(box("runLengthControlColumnComboBox").isEnabled());
        ((JCheckBox) Answer.field(dialog, "trialRandomizationCheckBox")).setSelected(true);
        assertTrue(info.enableTrialRandomization);
        assertTrue(box("runLengthControlColumnComboBox").isEnabled());
        assertFalse(text("thresholdTextField").isEnabled());
        box("runLengthControlColumnComboBox").setSelectedItem("Trial");
        assertTrue(text("thresholdTextField").isEnabled());
        box("runLengthControlColumnComboBox").setSelectedIndex(0);
        assertFalse(text("thresholdTextField").isEnabled());
    }

    @Test
    public void badCountsThresholdsAndOutputDirectoriesAreRefused() throws Throwable {
        dialog();
        // Each refused entry restores the field's previous text: the count and threshold go back
        // to "1", and the output directory goes back to info's value when it is given a file.
        assertEquals("Randomization Count must be equal to or greater than 1.", enter("randomizationCountTextField", "0"));
        assertEquals("1", text("randomizationCountTextField").getText());
        assertEquals("Randomization Count must be integer.", enter("randomizationCountTextField", "abc"));
        assertEquals("1", text("randomizationCountTextField").getText());
        assertEquals("Threshold must be integer.", enter("thresholdTextField", "x"));
        assertEquals("1", text("thresholdTextField").getText());
        assertEquals("Output Directory must not be file.", enter("outputDirectoryTextField", tmp.newFile().getPath()));
        assertEquals(info.outputDirectory, text("outputDirectoryTextField").getText());
    }

    @Test
    public void aCountOfAThousandIsSavedAsTheFieldShowsIt() throws Exception {
        // The value is set through the formatter rather than as text, and Apply must still store
        // 1000 in info.randomizationCount.
        dialog();
        ((JFormattedTextField) text("randomizationCountTextField")).setValue(new Long(1000));
        Answer.button(dialog, "Apply").doClick();
        assertEquals(1000, info.randomizationCount);
    }

    @Test
    public void theOutputDirectoryButtonSetsTheChosenFolder() throws Throwable {
        dialog();
        final File folder = tmp.newFolder("chosen");
        // Picks the new folder in the chooser that the "..." button opens; the field shows its
        // path, and the frame records its canonical path as lastVisited.
        Answer chooser = new Answer(JFileChooser.class) {
            protected void answer(Component found) {
                ((JFileChooser) found).setSelectedFile(folder);
                ((JFileChooser) found).approveSelection();
            }
        };
        Answer.button(dialog, "...").doClick();
        chooser.check();
        assertEquals(folder.getPath(), text("outputDirectoryTextField").getText());
        assertEquals(folder.getCanonicalPath(), frame.lastVisited);
    }

    @Test
    public void resetShowsEachListOnceWithTheSavedSettings() throws Exception {
        // The saved settings go into info before the dialog is built, so Reset returns to them
        // after the controls have been changed.
        info.blockingLevel1Column = "Cond";
        info.blockingLevel1Type = 1;
        info.blockingLevel2Column = "Block";
        info.blockingLevel2Type = 4;
        dialog();
        box("blocking1ColumnComboBox").setSelectedItem("Trial");
        box("blocking1TypeComboBox").setSelectedIndex(3);
        box("groupingColumnComboBox").setSelectedItem("Cond");
        text("seedTextField").setText("typed");
        Answer.button(dialog, "Reset").doClick();
        String[] boxes = {"blocking1ColumnComboBox", "blocking1TypeComboBox", "blocking2ColumnComboBox",
            "blocking2TypeComboBox", "runLengthControlColumnComboBox", "groupingColumnComboBox"};
        // Reset must not add the lists again: four items in each column box and in the level 1
        // type box, five in the level 2 type box. Type 1 shows Random and type 4 Reverse Counter
        // Balancing, run length and grouping go back to index 0, and the seed is emptied.
        int[] counts = {4, 4, 4, 5, 4, 4};
        Object[] selected = {"Cond", "Random", "Block", "Reverse Counter Balancing", null, null};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(boxes[i], counts[i], box(boxes[i]).getItemCount());
            if (selected[i] != null) {
                assertEquals(selected[i], box(boxes[i]).getSelectedItem());
            } else {
                assertEquals(0, box(boxes[i]).getSelectedIndex());
            }
        }
        assertEquals("", text("seedTextField").getText());
    }

    @Test
    public void cancelSaysSo() throws Exception {
        dialog();
        // Cancel only writes its line to the console.
        Answer.button(dialog, "Cancel").doClick();
        assertTrue(Answer.console(frame).endsWith("      Randomization cancelled\n"));
    }
}

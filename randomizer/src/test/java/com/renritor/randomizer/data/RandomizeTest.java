/*
 * Drives the randomizer end to end through MainFrame. Two input files are added through the
 * chooser: one tab-separated and one space-separated with $-prefixed labels. Randomize then runs
 * either through the ConstraintDialog or by setting DataInfo and calling execute directly. The
 * tests read back rconfig.txt and the randomized versions to check the written settings, the block
 * and run-length rules, that each version is a reordering of its input, that a seed repeats its
 * output, and how check_data_file parses and refuses files.
 */
package com.renritor.randomizer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renritor.randomizer.Answer;
import com.renritor.randomizer.gui.ConstraintDialog;
import com.renritor.randomizer.gui.MainFrame;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomizeTest {
    /**
     * The two inputs share only Trial, Cond and Block; the quoted and bracketed Word values
     * contain spaces yet count as one field each.
     */
    private static final String TAB = "Trial\tCond\tBlock\tWord\n1\tA\t1\t\"big dog\"\n2\tB\t1\tcat\n"
        + "3\tA\t2\t[x y]\n4\tB\t2\tdog\n5\tA\t1\tant\n6\tB\t2\tbee\n";
    private static final String SPACE = "$Trial $Cond $Block $Item\n1 A 1 apple\n2 A 2 pear\n3 B 1 plum\n4 B 2 fig\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainFrame frame;

    @After
    public void stop() {
        frame.dispose();
    }

    private MainFrame start(String tab, String space) throws Throwable {
        frame = Answer.start(new File[] {Answer.write(tmp.getRoot(), "tab.txt", tab),
            Answer.write(tmp.getRoot(), "space.dat", space)});
        return frame;
    }

    private static List lines(File f) throws Exception {
        return Files.readAllLines(f.toPath());
    }

    /** Do Randomize, with the dialog set as a user would set it, and Apply. */
    private void randomize(final File out, final boolean settings) throws Throwable {
        // Started before the click below, because the modal dialog blocks doClick until Apply
        // closes it; the four entries are the three shared columns plus the one at index 0.
        Answer dialog = new Answer(ConstraintDialog.class) {
            protected void answer(Component d) throws Exception {
                assertEquals(4, ((JComboBox) field(d, "blocking1ColumnComboBox")).getItemCount());
                if (settings) {
                    ((JTextField) field(d, "seedTextField")).setText("s1");
                    ((JComboBox) field(d, "blocking1ColumnComboBox")).setSelectedItem("Cond");
                    ((JComboBox) field(d, "blocking1TypeComboBox")).setSelectedIndex(1);
                    ((JCheckBox) field(d, "trialRandomizationCheckBox")).setSelected(true);
                    ((JComboBox) field(d, "runLengthControlColumnComboBox")).setSelectedItem("Block");
                    ((JTextField) field(d, "randomizationCountTextField")).setText("3");
                }
                ((JTextField) field(d, "outputDirectoryTextField")).setText(out.getPath());
                button(d, "Apply").doClick();
            }
        };
        Answer.button(frame, MainFrame.RANDOMIZE).doClick();
        dialog.check();
    }

    @Test
    public void doRandomizeWritesTheConfigAndRandomizedVersionsOfEachFile() throws Throwable {
        start(TAB, SPACE);
        File out = tmp.newFolder("out");
        randomize(out, true);
        List config = lines(new File(out, "rconfig.txt"));
        // Labels are written in lower case and quoted, and blocking type index 1 is written as
        // BLOCK_RAND_COMPLETE.
        assertTrue(config.contains("L1_BLOCK_LABEL=\"cond\""));
        assertTrue(config.contains("L1_BLOCK_TYPE=BLOCK_RAND_COMPLETE"));
        assertTrue(config.contains("SEED=\"s1\""));
        assertTrue(config.contains("RT=true"));
        assertTrue(config.contains("RUN=\"block\""));
        assertTrue(config.contains("RUNCOUNT=2"));
        assertTrue(config.contains("RNUM=3"));
        assertTrue(Answer.console(frame).contains("Written: ./tab_3.txt"));

        // Each row is {base name, extension, input}; RNUM=3 gives versions base_1 to base_3, each
        // with the input's extension.
        String[][] files = {{"tab", ".txt", TAB}, {"space", ".dat", SPACE}};
        for (int i = 0; i < files.length; i++) {
            List original = new ArrayList(Arrays.asList(files[i][2].split("\n")));
            Collections.sort(original);
            for (int k = 1; k <= 3; k++) {
                List version = lines(new File(out, files[i][0] + "_" + k + files[i][1]));
                assertEquals(files[i][2].split("\n")[0], version.get(0));
                // Rows stay in Cond blocks, with no more than 2 equal Block values in a row.
                List conds = new ArrayList();
                String lastBlock = null;
                int run = 0;
                // run counts equal Block values in a row and may not pass 2; conds gains a Cond
                // value each time it changes, so A A A B B B passes but A B A fails when A comes
                // back.
                for (int r = 1; r < version.size(); r++) {
                    // \\s+ also splits the Word values that contain spaces, but only the Cond and
                    // Block fields before them are read.
                    String[] row = ((String) version.get(r)).split("\\s+");
                    run = row[2].equals(lastBlock) ? run + 1 : 1;
                    assertTrue(version.toString(), run <= 2);
                    if (!row[1].equals(conds.isEmpty() ? null : conds.get(conds.size() - 1))) {
                        assertFalse(version.toString(), conds.contains(row[1]));
                        conds.add(row[1]);
                    }
                    lastBlock = row[2];
                }
                // Equality of the two sorted lists, header included, shows the version holds the
                // same lines as the input, only reordered.
                Collections.sort(version);
                assertEquals(original, version);
            }
        }

        File again = tmp.newFolder("again");
        // The second Apply changes only the output folder, so the settings saved by the first,
        // seed s1 included, must produce the same tab versions again.
        randomize(again, false);
        for (int k = 1; k <= 3; k++) {
            assertEquals(lines(new File(out, "tab_" + k + ".txt")), lines(new File(again, "tab_" + k + ".txt")));
        }
    }

    @Test
    public void createConfigFileWritesLevel2OnlyWithLevel1AndNoneForBlanks() throws Throwable {
        start(TAB, SPACE);
        File out = tmp.newFolder("out");
        // Bypasses the dialog: with a level 2 column but no level 1 column, both levels are
        // written as None, and every unset option is written as None or false.
        DataInfo info = frame.getRandomize().getDataInfo();
        info.outputDirectory = out.getPath();
        info.blockingLevel2Column = "Block";
        info.blockingLevel2Type = 2;
        frame.getRandomize().execute();
        List config = lines(new File(out, "rconfig.txt"));
        assertEquals(Arrays.asList("L1_BLOCK_LABEL=None", "L1_BLOCK_TYPE=BLOCK_RAND_NONE", "L2_BLOCK_LABEL=None",
            "L2_BLOCK_TYPE=BLOCK_RAND_NONE"), config.subList(0, 4));
        assertTrue(config.containsAll(Arrays.asList("SEED=None", "RUN=None", "SPLIT=None", "RT=false", "EXT=None")));

        // Types 3 and 4 map to LATIN_SQUARE and REV_COUNTER_BALANCE; grouping by Trial splits the
        // output, and tab_3_1.txt holds the header and only the row whose Trial is 3.
        info.blockingLevel1Column = "Cond";
        info.blockingLevel1Type = 3;
        info.blockingLevel2Type = 4;
        info.groupingColumn = "Trial";
        frame.getRandomize().execute();
        config = lines(new File(out, "rconfig.txt"));
        assertEquals(Arrays.asList("L1_BLOCK_LABEL=\"cond\"", "L1_BLOCK_TYPE=BLOCK_RAND_LATIN_SQUARE",
            "L2_BLOCK_LABEL=\"block\"", "L2_BLOCK_TYPE=BLOCK_RAND_REV_COUNTER_BALANCE"), config.subList(0, 4));
        assertTrue(config.contains("SPLIT=\"trial\""));
        assertEquals(Arrays.asList("Trial\tCond\tBlock\tWord", "3\tA\t2\t[x y]"), lines(new File(out, "tab_3_1.txt")));
    }

    @Test(timeout = 60000)
    public void doRandomizeWithoutASharedColumnOrWithoutFilesCannotRun() throws Throwable {
        // Neither file shares a column with the other; the timeout ends the test if a modal dialog
        // blocks the click instead of the console message appearing.
        start("X Y\n1 2\n", "P Q\n3 4\n");
        Answer.button(frame, MainFrame.RANDOMIZE).doClick();
        assertTrue(Answer.console(frame).endsWith("found: 2\n      Could not Perform Randomization\n"));
        frame.dispose();
        // With no files at all, the console message ends in "!" before the same refusal line.
        frame = Answer.start(new File[0]);
        Answer.button(frame, MainFrame.RANDOMIZE).doClick();
        assertTrue(Answer.console(frame).endsWith("!\n      Could not Perform Randomization\n"));
    }

    @Test
    public void checkDataFileSkipsBlankLinesAndRefusesBadFiles() throws Throwable {
        frame = Answer.start(new File[0]);
        FileDataInfo info = new FileDataInfo();
        // Blank and whitespace-only lines are skipped and the $ is dropped from the label; the
        // result 3 is the column count, and line_number counts the 2 data lines.
        info.data_file_path = Answer.write(tmp.getRoot(), "ok.txt", "\n$Trial Cond [a b]\n\n1 A x\n  \n2 B \"y z\"\n").getPath();
        assertEquals(3, frame.getRandomize().check_data_file(info));
        assertEquals(2, info.line_number);
        assertEquals(Arrays.asList("Trial", "Cond", "[a b]"), info.variable_Label);

        // The cases are a row with an extra column, an unclosed bracket, and a path with no file;
        // the last two give the same message followed by the path.
        String[] bad = {"Trial Cond\n1 A\n2 B C\n", "Trial Cond\n1 [A\n", null};
        String[] said = {"ERROR>> Mismatch in the number of column between the label line and line 1",
            "ERROR>> Cannot Open Data File: ", "ERROR>> Cannot Open Data File: "};
        for (int i = 0; i < bad.length; i++) {
            info = new FileDataInfo();
            info.data_file_path = bad[i] == null ? new File(tmp.getRoot(), "missing.txt").getPath()
                : Answer.write(tmp.getRoot(), "bad" + i + ".txt", bad[i]).getPath();
            assertEquals(-1, frame.getRandomize().check_data_file(info));
            assertTrue(Answer.console(frame).endsWith(said[i] + (i > 0 ? info.data_file_path : "") + "\n"));
        }
    }
}

/*
 * Holds the settings for one randomization run: the blocking columns and their types, trial
 * randomization, run-length control, grouping, seed, run count, output directory, and the labels
 * common to all loaded files. An empty string marks an unset column or seed. reset restores the
 * defaults and clear empties only the label list.
 */
package com.renritor.randomizer.data;

import java.util.ArrayList;

public class DataInfo {

    public String seed;
    public String blockingLevel1Column;
    public int blockingLevel1Type;
    public String blockingLevel2Column;
    public int blockingLevel2Type;
    public boolean enableTrialRandomization;
    public String runLengthControlColumn;
    public int runLengthControlThreshold;
    public String groupingColumn;
    public int randomizationCount;
    public String outputDirectory;
    public ArrayList variable_Label;

    public DataInfo() {
        variable_Label = new ArrayList();
        clear();
        reset();
    }

    public void clear() {
        variable_Label.clear();
    }

    public int getVariablesCount() {
        return variable_Label.size();
    }

    public void reset() {
        seed = "";
        blockingLevel1Column = "";
        blockingLevel1Type = 0;
        blockingLevel2Column = "";
        blockingLevel2Type = 0;
        enableTrialRandomization = false;
        runLengthControlColumn = "";
        // Default run-length limit, written to the config as RUNCOUNT.
        runLengthControlThreshold = 2;
        groupingColumn = "";
        randomizationCount = 1;
        outputDirectory = "";
    }

}

/*
 * Describes one loaded data file: its paths, the labels from its header line, and the data line
 * count that check_data_file fills in.
 */
package com.renritor.randomizer.data;

import java.util.ArrayList;

public class FileDataInfo {

    public int line_number;
    public ArrayList variable_Label;
    public String data_file_path;
    public String data_file_name;
    public String parent_path;

    public FileDataInfo() {
        line_number = 0;
        variable_Label = new ArrayList();
    }

    public int getVariablesCount() {
        return variable_Label.size();
    }

}

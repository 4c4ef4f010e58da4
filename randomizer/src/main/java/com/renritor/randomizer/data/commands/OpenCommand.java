/*
 * Action that lets the user pick one or more .dat or .txt files and loads each one that passes
 * validation. Each file gets a fresh FileDataInfo, check_data_file fills in its labels and row
 * count, and only files with at least one data row are added to the main window. lastVisited
 * follows the chooser's directory after each added file.
 */
package com.renritor.randomizer.data.commands;

import com.renritor.randomizer.data.FileDataInfo;
import com.renritor.randomizer.gui.MainFrame;
import com.renritor.randomizer.util.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

public class OpenCommand extends Command {

    public OpenCommand() {
        super(MainFrame.OPEN);
    }

    public void actionPerformed(ActionEvent e) {
        execute();
    }

    public void execute() {
        final JFileChooser chooser = MainFrame.getFileChooser();
        // Multi-selection lets several files be validated and added in one dialog.
        chooser.setMultiSelectionEnabled(true);
        chooser.setCurrentDirectory(
            new File(MainFrame.getApplication().lastVisited) );
        ExtensionFileFilter f1 = new ExtensionFileFilter();
        f1.addExtension("dat");
        f1.addExtension("txt");
        f1.setDescription("*.dat, *.txt");
        chooser.setFileFilter(f1);
        int returnVal = chooser.showOpenDialog((MainFrame.getApplication()));
        if( returnVal == JFileChooser.APPROVE_OPTION ) {
            FileDataInfo fileDataInfo;
            int max_column_number;
            (MainFrame.getApplication()).printMessage("CMD>> Open  ");
            final File[] selectedFiles = chooser.getSelectedFiles();
            for(int i=0; i<selectedFiles.length; i++) {
                fileDataInfo = new FileDataInfo();
                final File selected = selectedFiles[i];
                try {
                    // Uses the canonical path when it can be resolved, and the absolute path if
                    // resolving it fails.
                    fileDataInfo.data_file_path = selected.getCanonicalPath();
                }catch(IOException ex1) {
                    fileDataInfo.data_file_path = selected.getAbsolutePath();
                }
                fileDataInfo.data_file_name = selected.getName();
                fileDataInfo.parent_path = selected.getParent();
                max_column_number =
                        (MainFrame.getApplication()).getRandomize().check_data_file(fileDataInfo);
                // On -1 the file is skipped silently here, because check_data_file has already
                // printed the reason.
                if (max_column_number != -1) {
                    // Puts a blank-looking line between the reports of consecutive files.
                    if( i > 0 ) {
                        (MainFrame.getApplication()).printMessage( "            ");
                    }
                    (MainFrame.getApplication()).printMessage( fileDataInfo.data_file_path );
                    // A file with only a label line, or with no non-blank lines, ends with
                    // line_number 0 and is reported but not added.
                    if (fileDataInfo.line_number < 1) {
                        (MainFrame.getApplication()).printMessage("ERROR>> No valid data lines have been found in the Data File");
                    }
                    else {
                        (MainFrame.getApplication()).printMessage(
                            new StringBuffer().append( "      Total number of data lines found: ").
                                append( fileDataInfo.line_number ).toString());
                        (MainFrame.getApplication()).printMessage(
                            new StringBuffer().append("      Total number of variables found: ").
                                append( max_column_number ).toString());
                        (MainFrame.getApplication()).addDataFile(fileDataInfo);
                        // Updated only after a file has been added, so a failed open leaves the
                        // previous directory in place.
                        try {
                            (MainFrame.getApplication()).lastVisited =
                                chooser.getCurrentDirectory().getCanonicalPath();
                        } catch(IOException ex) {}
                    }
                }

            }
        }
    }
}

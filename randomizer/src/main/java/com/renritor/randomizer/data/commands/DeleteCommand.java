/*
 * Action that removes a data file through the main window when triggered.
 */
package com.renritor.randomizer.data.commands;

import com.renritor.randomizer.gui.MainFrame;

import java.awt.event.ActionEvent;

public class DeleteCommand extends Command {

    public DeleteCommand() {
        super(MainFrame.DELETE);
    }

    public void actionPerformed(ActionEvent e) {
        execute();
    }

    public void execute() {
        (MainFrame.getApplication()).
            removeDataFile();
    }

}

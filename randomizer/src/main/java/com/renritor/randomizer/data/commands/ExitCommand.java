/*
 * Action that asks the main window to exit when triggered.
 */
package com.renritor.randomizer.data.commands;

import com.renritor.randomizer.gui.MainFrame;

import java.awt.event.ActionEvent;

public class ExitCommand extends Command {

    public ExitCommand() {
        super(MainFrame.EXIT);
    }

    public void actionPerformed(ActionEvent e) {
        execute();
    }

    public void execute() {
        (MainFrame.getApplication()).exit();
    }

}

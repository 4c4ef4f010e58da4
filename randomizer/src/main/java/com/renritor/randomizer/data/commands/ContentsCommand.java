/*
 * Action that opens the help contents through the main window when triggered.
 */
package com.renritor.randomizer.data.commands;

import com.renritor.randomizer.gui.MainFrame;

import java.awt.event.ActionEvent;

public class ContentsCommand extends Command {

    public ContentsCommand() {
        super(MainFrame.CONTENTS);
    }

    public void actionPerformed(ActionEvent e) {
        execute();
    }

    public void execute() {
        (MainFrame.getApplication()).
            contentsHelpMenuItemActionPerformed();
    }

}

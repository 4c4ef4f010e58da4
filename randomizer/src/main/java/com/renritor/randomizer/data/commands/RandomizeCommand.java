/*
 * Action that starts the randomization flow of the main window's Randomize instance when
 * triggered.
 */
package com.renritor.randomizer.data.commands;

import com.renritor.randomizer.gui.MainFrame;

import java.awt.event.ActionEvent;

public class RandomizeCommand extends Command {

    public RandomizeCommand() {
        super(MainFrame.RANDOMIZE);
    }

    public void actionPerformed(ActionEvent e) {
        execute();
    }

    public void execute() {
        (MainFrame.getApplication()).getRandomize().randomize();
    }

}

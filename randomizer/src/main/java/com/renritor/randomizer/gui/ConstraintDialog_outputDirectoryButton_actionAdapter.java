/*
 * Forwards each ActionEvent it receives to outputDirectoryButton_actionPerformed on the
 * ConstraintDialog given at construction, passing the same event object along unchanged.
 */
package com.renritor.randomizer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;


class ConstraintDialog_outputDirectoryButton_actionAdapter implements ActionListener {
  private ConstraintDialog adaptee;

  ConstraintDialog_outputDirectoryButton_actionAdapter(ConstraintDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.outputDirectoryButton_actionPerformed(e);
  }
}

/*
 * Forwards each ActionEvent it receives to resetButton_actionPerformed on the ConstraintDialog
 * given at construction, passing the same event object along.
 */
package com.renritor.randomizer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConstraintDialog_resetButton_actionAdapter implements ActionListener {
  private ConstraintDialog adaptee;

  ConstraintDialog_resetButton_actionAdapter(ConstraintDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.resetButton_actionPerformed(e);
  }
}

/*
 * Forwards each ActionEvent it receives to applyButton_actionPerformed on the ConstraintDialog
 * given at construction, passing the same event object along.
 */
package com.renritor.randomizer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConstraintDialog_applyButton_actionAdapter implements ActionListener {
  private ConstraintDialog adaptee;

  ConstraintDialog_applyButton_actionAdapter(ConstraintDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.applyButton_actionPerformed(e);
  }
}

/*
 * Forwards each ActionEvent it receives to cancalButton_actionPerformed on the ConstraintDialog
 * given at construction, passing the same event object along.
 */
package com.renritor.randomizer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConstraintDialog_cancalButton_actionAdapter implements ActionListener {
  private ConstraintDialog adaptee;

  ConstraintDialog_cancalButton_actionAdapter(ConstraintDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.cancalButton_actionPerformed(e);
  }
}

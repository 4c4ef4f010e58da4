/*
 * Base for named UI actions: the name passed in is stored as the action's NAME for display and
 * returned by getName and toString. Subclasses supply execute, which their actionPerformed calls.
 */
package com.renritor.randomizer.data.commands;

import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

public abstract class Command extends AbstractAction implements ActionListener {
    protected String cname;

    public Command(String cmd) {
        super(cmd);
        cname = cmd;
        // Stores the name under the NAME key so menus and buttons show it.
        super.putValue( NAME, getName());
    }
    /**
     * super.clone makes a field-by-field copy. If cloning is refused, the exception is swallowed
     * and null is returned.
     */
    public Object clone() {
        Command retValue = null;
        try {
            retValue = (Command) super.clone();
            retValue.cname = this.cname;
        }
        catch(CloneNotSupportedException e) {}
        return retValue;
    }
    public abstract void execute();
    public final String getName() {
        return cname;
    }
    public final String toString() {
        return cname;
    }
}

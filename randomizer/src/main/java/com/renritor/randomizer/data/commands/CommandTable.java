/*
 * Registry that maps each command name to its Command, filled with the five application commands
 * when constructed. A shared instance is created when the class loads and is returned by
 * getInstance.
 */
package com.renritor.randomizer.data.commands;

import java.util.Map;
import java.util.TreeMap;

public class CommandTable {

    private static CommandTable ct = new CommandTable();
    private Map table;

    public CommandTable() {
        table = new TreeMap();
        fillTable();
    }

    public void addCommand(Command cmd) {
        // The TreeMap keys on the name, so adding a second command with the same name replaces the
        // first. getCommand returns null for an unknown name.
        table.put( cmd.getName(), cmd );
    }

    private void fillTable() {
        addCommand( new OpenCommand() );
        addCommand( new DeleteCommand() );
        addCommand( new RandomizeCommand() );
        addCommand( new ExitCommand() );
        addCommand( new ContentsCommand() );
    }

    public Command getCommand(String name) {
        return (Command) table.get( name );
    }

    public static CommandTable getInstance() {
        return ct;
    }

}

/*
 * Builds the main Swing window: a menu bar and toolbar whose items all share one
 * GenericCommandListener, a table of loaded FileDataInfo entries, and a read-only console pane.
 * Each menu item and button carries its command name as its text or tooltip, and on a click the
 * listener reads that text back, asks CommandTable for a matching Command and runs it. The file
 * list is state shared with FileTableModel; addDataFile and removeDataFile change it and then fire
 * a structure change so the table re-reads it. Console output builds up in a StringBuffer that is
 * re-rendered in full on every printMessage.
 */
package com.renritor.randomizer.gui;

import com.renritor.randomizer.data.FileDataInfo;
import com.renritor.randomizer.data.Randomize;
import com.renritor.randomizer.data.commands.Command;
import com.renritor.randomizer.data.commands.CommandTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.AbstractTableModel;

public class MainFrame extends JFrame {
  /**
   * These labels are both the visible text and the keys for menuItems, buttons and the
   * CommandTable lookup, so editing one changes which command a click runs.
   */
  public static String FILE = "File";
  public static String OPEN = "Add Data File";
  public static String DELETE = "Delete Data File";
  public static String RUN = "Run";
  public static String RANDOMIZE = "Do Randomize";
  public static String HELP = "Help";
  public static String CONTENTS = "Contents";
  public static String EXIT = "Exit";

  private static String WELCOME_MESSAGE = "Welcome to Script Data File Randomizer!";

  static {
    // native helper backing openHelpDocument
    System.loadLibrary("HelpDocumentHelper");
  }

  /**
   * Set by the constructor, so it holds the most recently constructed frame; getApplication
   * returns it to code that has no reference.
   */
  private static MainFrame application;

  private JMenuBar menuBar;
  private JMenu fileMenu;
  private JMenu runMenu;
  private JMenu helpMenu;
  /**
   * Keyed by label; a second put with the same label replaces the earlier entry. The menu item and
   * the toolbar button for the same command live in separate maps.
   */
  private Map menuItems;
  private Map buttons;
  private JSplitPane mainPanel;
  private JToolBar toolbar;
  private JScrollPane tablePanel;
  private JScrollPane consolePanel;
  private JTable table;
  private StringBuffer messageBuffer;
  private JTextPane console;
  private GenericCommandListener commandListener;
  private Randomize randomize;

  private ArrayList fileList;
  public String lastVisited;

  public MainFrame() {
    application = this;

    // The chooser is created only to read its FileSystemView default directory; if resolving the
    // canonical path fails, the working directory is used instead.
    JFileChooser fc = getFileChooser();
    FileSystemView fsV = fc.getFileSystemView();
    try {
      lastVisited = fsV.getDefaultDirectory().getCanonicalPath();
    } catch (final IOException e) {
      lastVisited = System.getProperty("user.dir");
    }

    // These must exist before initComponents, which fills menuItems and buttons and builds a table
    // model that reads fileList.
    fileList = new ArrayList();
    commandListener = new GenericCommandListener();
    randomize = new Randomize();
    menuItems = new TreeMap();
    buttons = new TreeMap();
    initComponents();
    this.setSize(new Dimension(600, 600));
    // Runs after initComponents because it needs the console and messageBuffer created there.
    printMessage(WELCOME_MESSAGE);
  }

  /**
   * With a null icon the button shows its tooltip text instead; the tooltip is what getCommandName
   * later reads back, so it must match a command name.
   */
  private void addButton(final JToolBar toolbar, final String toolTipText, final String icon,
      final ActionListener listener) {
    final JButton button = new JButton();
    button.setToolTipText(toolTipText);
    if (icon != null) {
      button.setIcon(new ImageIcon(getClass().getResource(icon)));
    } else {
      button.setText(toolTipText);
    }
    button.addActionListener(listener);
    buttons.put(toolTipText, button);
    toolbar.add(button);
  }

  /**
   * fireTableStructureChanged makes the table re-query columns and rows, so the new entry shows up
   * as the last row.
   */
  public void addDataFile(final FileDataInfo fdi) {
    fileList.add(fdi);
    ((AbstractTableModel) table.getModel()).fireTableStructureChanged();
  }

  /**
   * A value of -1 skips that setting; a mask of 0 binds the bare key, so DELETE is triggered by
   * the Delete key with no modifier.
   */
  private void addMenuItem(final JMenu menu, final String name, final ActionListener listener,
      final int mnemonic, final int acceleratorkey, final int acceleratorMask) {
    final JMenuItem item = new JMenuItem(name);
    item.addActionListener(listener);
    if (acceleratorkey != -1) {
      item.setAccelerator(KeyStroke.getKeyStroke(acceleratorkey, acceleratorMask));
    }
    if (mnemonic != -1) {
      item.setMnemonic(mnemonic);
    }
    menuItems.put(name, item);
    menu.add(item);
  }

  private void addMenuItem(final JMenu menu, final String name, final ActionListener listener,
      final int mnemonic) {
    addMenuItem(menu, name, listener, mnemonic, -1, -1);
  }

  /**
   * A false result and a thrown exception each produce a dialog; the yes/no answer is not used.
   */
  public void contentsHelpMenuItemActionPerformed() {
    try {
      final boolean result = openHelpDocument("Randomizer.chm");
      if (result == false) {
        JOptionPane.showConfirmDialog(this, "Could not load Windows help file.",
            "Windows Help Reader Not Found", JOptionPane.YES_NO_OPTION);
      }
    } catch (final Exception e) {
      JOptionPane.showConfirmDialog(this, e.getMessage(), "File Not Found",
          JOptionPane.YES_NO_OPTION);
    }
  }

  public void exit() {
    System.exit(0);
  }

  public static MainFrame getApplication() {
    return application;
  }

  /**
   * Menu items are read by their text; any other source is cast to JButton and read by tooltip,
   * which is where addButton stored the command name.
   */
  private String getCommandName(final Object source) {
    String cmd;
    if (source instanceof JMenuItem) {
      cmd = ((JMenuItem) source).getText();
    } else {
      cmd = ((JButton) source).getToolTipText();
    }
    return cmd;
  }


  /**
   * updateUI is called from the JFileChooser constructor, so on Windows 7 and later the icons are
   * placed in UIManager before super.updateUI installs the UI that reads them.
   */
  public static JFileChooser getFileChooser() {
    final JFileChooser fileChooser = new JFileChooser() {
      public void updateUI() {
        if (isWindows7()) {
          UIManager.put("FileChooser.newFolderIcon",
              new ImageIcon(UIManager.getLookAndFeel().getClass().getResource("icons/NewFolder.gif")));
          UIManager.put("FileChooser.upFolderIcon",
              new ImageIcon(UIManager.getLookAndFeel().getClass().getResource("icons/UpFolder.gif")));
          UIManager.put("FileChooser.listViewIcon",
              new ImageIcon(UIManager.getLookAndFeel().getClass().getResource("icons/ListView.gif")));
          UIManager.put("FileChooser.detailsViewIcon",
              new ImageIcon(UIManager.getLookAndFeel().getClass().getResource("icons/DetailsView.gif")));
        }
        super.updateUI();
      }
    };
    return fileChooser;
  }

  /**
   * Returns the live list, so entries added here show in the table only after a table model event
   * is fired.
   */
  public ArrayList getFileDataInfos() {
    return fileList;
  }

  public Randomize getRandomize() {
    return randomize;
  }

  private void initComponents() {
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(final WindowEvent evt) {
        exit();
      }
    });

    // With DO_NOTHING_ON_CLOSE the window listener above handles closing, so closing the frame
    // always ends the process through exit.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    setTitle("Script Data Randomizer");
    menuBar = new JMenuBar();
    fileMenu = new JMenu(FILE);
    fileMenu.setMnemonic(KeyEvent.VK_F);
    menuBar.add(fileMenu);
    addMenuItem(fileMenu, OPEN, commandListener, KeyEvent.VK_A, KeyEvent.VK_A, KeyEvent.CTRL_MASK);
    addMenuItem(fileMenu, DELETE, commandListener, KeyEvent.VK_D, KeyEvent.VK_DELETE, 0);
    fileMenu.addSeparator();
    addMenuItem(fileMenu, EXIT, commandListener, KeyEvent.VK_X);
    runMenu = new JMenu(RUN);
    runMenu.setMnemonic(KeyEvent.VK_R);
    menuBar.add(runMenu);
    addMenuItem(runMenu, RANDOMIZE, commandListener, KeyEvent.VK_R, KeyEvent.VK_F11, 0);
    helpMenu = new JMenu(HELP);
    helpMenu.setMnemonic(KeyEvent.VK_H);
    menuBar.add(helpMenu);
    addMenuItem(helpMenu, CONTENTS, commandListener, KeyEvent.VK_C);
    setJMenuBar(menuBar);

    toolbar = new JToolBar();
    toolbar.setRollover(true);
    toolbar.setAutoscrolls(true);
    // The toolbar reuses the menu labels, so a button and its menu item resolve to the same
    // command.
    addButton(toolbar, OPEN, null, commandListener);
    addButton(toolbar, DELETE, null, commandListener);
    addButton(toolbar, RANDOMIZE, null, commandListener);
    getContentPane().add(toolbar, BorderLayout.NORTH);

    mainPanel = new JSplitPane();
    mainPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);

    table = new JTable(new FileTableModel(this));

    tablePanel = new JScrollPane();
    tablePanel.setViewportView(table);
    tablePanel.setPreferredSize(new Dimension(600, 200));
    mainPanel.setTopComponent(tablePanel);
    console = new JTextPane();
    final Font f = console.getFont();
    console.setFont(new Font(f.getFamily(), f.getStyle(), 14));
    console.setEditable(false);
    consolePanel = new JScrollPane();
    consolePanel.setViewportView(console);
    consolePanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    mainPanel.setBottomComponent(consolePanel);
    getContentPane().add(mainPanel, BorderLayout.CENTER);

    messageBuffer = new StringBuffer("");
    console.setText(messageBuffer.toString());
    this.setIconImage(new ImageIcon(getClass().getResource("/com/renritor/randomizer/gui/images/eyelink.gif"))
        .getImage());
    // pack sizes the frame to its components; the constructor then overrides this with a fixed
    // 600x600 size.
    pack();
  }

  public static boolean isWindows() {
    final String OS = System.getProperty("os.name").toLowerCase();

    // Matches any lowercase os.name containing "nt" or "windows", for example "windows 10".
    if (OS.indexOf("nt") > -1 || OS.indexOf("windows") > -1) {
      return true;
    }
    return false;
  }

  public static boolean isWindows7() {
    if (isWindows()) {
      // The version times ten is truncated to an int: "6.1" gives 61 (true), "6.0" gives 60
      // (false), and a missing property defaults to "4.0", giving 40. A non-numeric version throws
      // NumberFormatException.
      final int ver = (int) (Double.parseDouble(System.getProperty("os.version", "4.0")) * 10);
      if (ver > 60) {
        return true;
      }
    }
    return false;
  }

  public static void main(final String args[]) throws Exception {

    // The look and feel is set before any component is built, so the frame and its file choosers
    // take it up.
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    final MainFrame mainframe = new MainFrame();
    mainframe.show();
  }

  public static native boolean openHelpDocument(String docname) throws Exception;

  /**
   * The whole buffer is written back to the pane on each call, so the cost grows with the total
   * output printed so far.
   */
  public void printMessage(final String msg) {
    messageBuffer.append(msg).append("\n");
    console.setText(messageBuffer.toString());
  }

  public void removeDataFile() {
    printMessage("CMD>> Delete");
    // Entries are collected first and then removed with removeAll, because removing by index
    // inside the loop would shift later entries; for example, removing row 0 first would move row
    // 2 to index 1. The count printed is the number of selected rows.
    final int[] indice = table.getSelectedRows();
    if (indice != null && indice.length > 0) {
      final ArrayList removable = new ArrayList();
      for (int i = 0; i < indice.length; i++) {
        removable.add(fileList.get(indice[i]));
      }
      fileList.removeAll(removable);
      ((AbstractTableModel) table.getModel()).fireTableStructureChanged();
      printMessage("      Total number of files removed: " + removable.size());
    } else {
      printMessage("      No File Selected");
    }
  }

  /**
   * Reads rows directly from the frame's fileList, so it holds no copy and reflects that list
   * whenever the table is refreshed.
   */
  public static class FileTableModel extends AbstractTableModel {
    private final MainFrame mainFrame;

    public FileTableModel(final MainFrame mainFrame) {
      this.mainFrame = mainFrame;
    }

    public int getColumnCount() {
      return 3;
    }

    /**
     * Any column index other than 0 or 1 is named "No. of Data lines".
     */
    public String getColumnName(final int col) {
      if (col == 0) {
        return "Filename";
      } else if (col == 1) {
        return "No. of Variables";
      } else {
        return "No. of Data lines";
      }
    }

    public int getRowCount() {
      return mainFrame.fileList.size();
    }

    /**
     * Column indexes outside 0 to 2 yield an empty string; the counts are returned boxed as
     * Integer.
     */
    public Object getValueAt(final int rowIndex, final int columnIndex) {
      final FileDataInfo fileDataInfo = (FileDataInfo) mainFrame.fileList.get(rowIndex);

      if (columnIndex == 0) {
        return fileDataInfo.data_file_name;
      } else if (columnIndex == 1) {
        return new Integer(fileDataInfo.getVariablesCount());
      } else if (columnIndex == 2) {
        return new Integer(fileDataInfo.line_number);
      }

      return "";
    }
  }

  public class GenericCommandListener implements ActionListener {
    public void actionPerformed(final ActionEvent e) {
      final Object source = e.getSource();
      // Events from sources other than AbstractButton are ignored; a name with no Command shows a
      // "No Such Command" message instead of running anything.
      if (source instanceof AbstractButton) {
        final String cmd = getCommandName(source);
        final Command c = CommandTable.getInstance().getCommand(cmd);
        if (c == null) {
          JOptionPane.showMessageDialog(MainFrame.getApplication(), "No Such Command");
        } else {
          c.execute();
        }
      }
    }
  }
}

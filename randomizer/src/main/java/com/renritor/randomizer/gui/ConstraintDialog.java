/*
 * A modal dialog that edits the randomization settings held in the DataInfo of a Randomize object,
 * then runs it. The constructor builds the widgets with initComponent, registers the dialog as
 * their listener and fills them from DataInfo with readDataFromDataInfo. The four column boxes
 * list the same labels in the same order after a blank first entry, so actionPerformed can keep
 * the chosen columns distinct by comparing indices. Apply copies the widgets back with
 * saveDataToDataInfo, disposes the dialog and calls execute; Cancel and window closing dispose
 * without that copy; Reset refills from DataInfo. Text fields are checked on Enter or on a
 * permanent focus loss.
 */
package com.renritor.randomizer.gui;

import com.renritor.randomizer.data.DataInfo;
import com.renritor.randomizer.data.Randomize;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

public class ConstraintDialog extends JDialog implements ItemListener, ActionListener, FocusListener {

	/**
	 * Item texts for the two randomization type boxes; readDataFromDataInfo adds them in the order
	 * NONE, RANDOM, COUNTER_BALANCED, LATIN_SQUARE and, for level 2 only,
	 * REVERSED_COUNTER_BALANCED, and the position in that order is the int stored as the block
	 * type.
	 */
	private static String COUNTER_BALANCED = "Counter Balanced";
	/**
	 * Blank first entry of every column box: index 0 means "no column", is saved as an empty
	 * string and is the one index several boxes may share.
	 */
	private static String DUMMY = "          ";
	private static String LATIN_SQUARE = "Latin Square";
	private static String NONE = "None";
	private static String RANDOM = "Random";
	private static String REVERSED_COUNTER_BALANCED = "Reverse Counter Balancing";
	private JButton applyButton;

	private JComboBox blocking1ColumnComboBox;

	private JPanel blocking1ColumnPanel;

	private JPanel blocking1Panel;

	private JComboBox blocking1TypeComboBox;

	private JPanel blocking1TypePanel;

	private JComboBox blocking2ColumnComboBox;

	private JPanel blocking2ColumnPanel;

	private JPanel blocking2Panel;

	private JComboBox blocking2TypeComboBox;

	private JPanel blocking2TypePanel;

	private JPanel blockingPanel;

	private JPanel buttonPanel;

	private JButton cancalButton;

	/**
	 * Settings shared with randomizer: read when the dialog opens or is reset, written on Apply,
	 * and the trial flag is also written at once by itemStateChanged.
	 */
	private DataInfo data_info;

	private JComboBox groupingColumnComboBox;

	private JPanel groupingColumnPanel;

	private JPanel groupingOutputPanel;

	private JLabel jLabe21;

	private JLabel jLabel1;

	private JLabel jLabel10;

	private JLabel jLabel13;

	private JLabel jLabel2;

	private JLabel jLabel22;

	private JLabel jLabel3;

	private JLabel jLabel4;

	private JLabel jLabel5;

	private JLabel jLabel6;

	private JLabel jLabel7;

	private JLabel jLabel8;

	private JLabel jLabel9;

	/**
	 * Last accepted index of each column box; a new pick that clashes with another box is reverted
	 * to this value, so it must stay a valid index of that box.
	 */
	private int lastBlocking1ColumnIndex;

	private int lastBlocking2ColumnIndex;

	private int lastGroupingColumnIndex;

	private int lastRunLengthColumnIndex;

	private JPanel mainPanel;

	private JButton outputDirectoryButton;

	private JPanel outputDirectoryPanel;

	private JTextField outputDirectoryTextField;

	private JPanel outputPanel;

	private JPanel randomizationCountPanel;

	private JFormattedTextField randomizationCountTextField;

	/**
	 * Supplies data_info in the constructor and is run by Apply.
	 */
	private Randomize randomizer;

	private JButton resetButton;

	private JComboBox runLengthControlColumnComboBox;

	private JPanel runLengthControlColumnPanel;

	private JPanel runLengthControlThresholdPanel;

	private JPanel runlengthControlPanel;

	private JLabel seedLabel;

	private JPanel seedPanel = new JPanel();

	private JTextField seedTextField;

	/**
	 * Enabled by actionPerformed only while a run-length column is chosen.
	 */
	private JFormattedTextField thresholdTextField;

	private JCheckBox trialRandomizationCheckBox;

	private JPanel trialRandomizationPanel;

	/**
	 * コンストラクサ。
	 * 
	 * @param parent
	 *            親フレーム
	 * @param rand
	 *            Randomizeクラス
	 */
	public ConstraintDialog(MainFrame parent, Randomize rand) {
		// Modal, so the parent frame is blocked until the dialog is disposed.
		super(parent, true);

		randomizer = rand;
		lastBlocking1ColumnIndex = 0;
		lastBlocking2ColumnIndex = 0;
		lastRunLengthColumnIndex = 0;
		lastGroupingColumnIndex = 0;

		// The same DataInfo instance is read here and written back on Apply; no copy is kept, so
		// changes go straight into the randomizer's object.
		data_info = rand.getDataInfo();

		// A failure while building the layout is only printed; construction goes on with the
		// listener setup below.
		try {
			getContentPane().setLayout(new BorderLayout(0, 5));
			setTitle("Properties");
			setResizable(false);
			// Closing from the title bar goes through closeDialog, so it reports a cancel just
			// like the Cancel button.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					closeDialog(evt);
				}
			});
			initComponent();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Listeners are added after initComponent, since the components exist only then, and
		// before readDataFromDataInfo, so the selections made while the boxes are filled pass
		// through actionPerformed and set the enable states and last indices.
		trialRandomizationCheckBox.addItemListener(this);

		blocking1ColumnComboBox.addActionListener(this);
		blocking2ColumnComboBox.addActionListener(this);
		runLengthControlColumnComboBox.addActionListener(this);
		groupingColumnComboBox.addActionListener(this);

		// Each text field is checked both on Enter (action) and on focus loss; both routes end in
		// validateData.
		thresholdTextField.addActionListener(this);
		thresholdTextField.addFocusListener(this);
		randomizationCountTextField.addActionListener(this);
		randomizationCountTextField.addFocusListener(this);
		outputDirectoryTextField.addActionListener(this);
		outputDirectoryTextField.addFocusListener(this);

		// Filling the boxes changes the preferred sizes, hence the pack that follows.
		readDataFromDataInfo();
		pack();

		// Packed again once the boxes are filled, then centered on the parent.
		setLocationRelativeTo(parent);

	}

	/**
	 * Column boxes are handled here; any other action source (the three text fields on Enter) goes
	 * to validateData. A nonzero pick equal to another box's index is rejected by re-selecting the
	 * last accepted index, which fires this method again. Example: level 1 holds index 3 and the
	 * user picks 3 for grouping; grouping compares 3 with level 1's 3 and goes back to
	 * lastGroupingColumnIndex.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == blocking1ColumnComboBox) {
			// Blanking level 1 resets and disables level 1's type and all of level 2, so a level 2
			// setting only exists while level 1 has a column.
			if (blocking1ColumnComboBox.getSelectedIndex() != 0) {
				if (blocking1ColumnComboBox.getSelectedIndex() == blocking2ColumnComboBox.getSelectedIndex()) {
					blocking1ColumnComboBox.setSelectedIndex(lastBlocking1ColumnIndex);
				} else if (blocking1ColumnComboBox.getSelectedIndex() == runLengthControlColumnComboBox
						.getSelectedIndex()) {
					blocking1ColumnComboBox.setSelectedIndex(lastBlocking1ColumnIndex);
				} else if (blocking1ColumnComboBox.getSelectedIndex() == groupingColumnComboBox.getSelectedIndex()) {
					blocking1ColumnComboBox.setSelectedIndex(lastBlocking1ColumnIndex);
				} else {
					lastBlocking1ColumnIndex = blocking1ColumnComboBox.getSelectedIndex();
					// A valid level 1 column opens its type box and the level 2 column box.
					blocking1TypeComboBox.setEnabled(true);
					blocking2ColumnComboBox.setEnabled(true);
					// Level 2's type is enabled only while a level 2 column is chosen.
					blocking2TypeComboBox.setEnabled(blocking2ColumnComboBox.getSelectedIndex() > 0);
				}
			} else {
				lastBlocking1ColumnIndex = blocking1ColumnComboBox.getSelectedIndex();
				// The item-count guards skip setSelectedIndex(0) while a box is empty, such as
				// during refilling, because Swing throws IllegalArgumentException for an index
				// outside the list.
				if (blocking1TypeComboBox.getItemCount() > 0) {

					// Index 0 is NONE, the type saved for an unblocked level.
					blocking1TypeComboBox.setSelectedIndex(0);
				}
				blocking1TypeComboBox.setEnabled(false);

				if (blocking2ColumnComboBox.getItemCount() > 0) {
					blocking2ColumnComboBox.setSelectedIndex(0);
				}
				blocking2ColumnComboBox.setEnabled(false);

				if (blocking2TypeComboBox.getItemCount() > 0) {
					blocking2TypeComboBox.setSelectedIndex(0);
				}
				blocking2TypeComboBox.setEnabled(false);
			}
		} else if (e.getSource() == blocking2ColumnComboBox) {
			// Same clash rule for level 2, checked against level 1, run length and grouping.
			if (blocking2ColumnComboBox.getSelectedIndex() != 0) {
				if (blocking1ColumnComboBox.getSelectedIndex() == blocking2ColumnComboBox.getSelectedIndex()) {
					blocking2ColumnComboBox.setSelectedIndex(lastBlocking2ColumnIndex);
				} else if (blocking2ColumnComboBox.getSelectedIndex() == runLengthControlColumnComboBox
						.getSelectedIndex()) {
					blocking2ColumnComboBox.setSelectedIndex(lastBlocking2ColumnIndex);
				} else if (blocking2ColumnComboBox.getSelectedIndex() == groupingColumnComboBox.getSelectedIndex()) {
					blocking2ColumnComboBox.setSelectedIndex(lastBlocking2ColumnIndex);
				} else {
					// Level 2 accepted: its type box becomes editable.
					lastBlocking2ColumnIndex = blocking2ColumnComboBox.getSelectedIndex();
					blocking2TypeComboBox.setEnabled(true);
				}
			} else {
				// Blank level 2 puts its type back to NONE and locks it.
				lastBlocking2ColumnIndex = blocking2ColumnComboBox.getSelectedIndex();
				if (blocking2TypeComboBox.getItemCount() > 0) {
					blocking2TypeComboBox.setSelectedIndex(0);
				}
				blocking2TypeComboBox.setEnabled(false);
			}
		} else if (e.getSource() == runLengthControlColumnComboBox) {
			// Same clash rule for the run-length column; the threshold field is enabled only while
			// a column is chosen, and blanking it disables the field but keeps its text.
			if (runLengthControlColumnComboBox.getSelectedIndex() != 0) {
				if (runLengthControlColumnComboBox.getSelectedIndex() == blocking1ColumnComboBox.getSelectedIndex()) {
					runLengthControlColumnComboBox.setSelectedIndex(lastRunLengthColumnIndex);
				} else if (runLengthControlColumnComboBox.getSelectedIndex() == blocking2ColumnComboBox
						.getSelectedIndex()) {
					runLengthControlColumnComboBox.setSelectedIndex(lastRunLengthColumnIndex);
				} else if (runLengthControlColumnComboBox.getSelectedIndex() == groupingColumnComboBox
						.getSelectedIndex()) {
					runLengthControlColumnComboBox.setSelectedIndex(lastRunLengthColumnIndex);
				} else {
					lastRunLengthColumnIndex = runLengthControlColumnComboBox.getSelectedIndex();
					thresholdTextField.setEnabled(true);
				}
			} else {
				lastRunLengthColumnIndex = runLengthControlColumnComboBox.getSelectedIndex();
				thresholdTextField.setEnabled(false);
			}
		} else if (e.getSource() == groupingColumnComboBox) {
			// Grouping only takes part in the clash rule; no other widget depends on it.
			if (groupingColumnComboBox.getSelectedIndex() != 0) {
				if (groupingColumnComboBox.getSelectedIndex() == blocking1ColumnComboBox.getSelectedIndex()) {
					groupingColumnComboBox.setSelectedIndex(lastGroupingColumnIndex);
				} else if (groupingColumnComboBox.getSelectedIndex() == blocking2ColumnComboBox.getSelectedIndex()) {
					groupingColumnComboBox.setSelectedIndex(lastGroupingColumnIndex);
				} else if (groupingColumnComboBox.getSelectedIndex() == runLengthControlColumnComboBox
						.getSelectedIndex()) {
					groupingColumnComboBox.setSelectedIndex(lastGroupingColumnIndex);
				} else {
					lastGroupingColumnIndex = groupingColumnComboBox.getSelectedIndex();
				}
			} else {
				lastGroupingColumnIndex = groupingColumnComboBox.getSelectedIndex();

			}
		} else {
			// Enter in a text field is validated like a focus loss.
			validateData(e);
		}
	}

	/**
	 * Saves the widgets into DataInfo first, so execute is called only after the new settings are
	 * in place; the dialog is hidden and disposed before the run starts.
	 */
	public void applyButton_actionPerformed(ActionEvent e) {
		saveDataToDataInfo();
		this.setVisible(false);
		this.dispose();
		randomizer.execute();
	}

	/**
	 * The null event is fine because closeDialog never reads its argument.
	 */
	public void cancalButton_actionPerformed(ActionEvent e) {
		closeDialog(null);
	}

	/**
	 * Shared by Cancel and window closing: prints the cancel message and disposes without calling
	 * saveDataToDataInfo. The trial flag set by the check box has already been written to
	 * data_info and stays.
	 */
	final void closeDialog(WindowEvent evt) {
		MainFrame.getApplication().printMessage("      Randomization cancelled");

		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Nothing to do on focus gain; checks run only when focus leaves.
	 */
	public void focusGained(FocusEvent e) {
	}

	/**
	 * Temporary losses, such as focus moving to another window or to a popup, are skipped so a
	 * message box does not pop up mid-edit; only a permanent loss runs the check for the field
	 * that lost focus.
	 */
	public void focusLost(FocusEvent e) {
		if (!e.isTemporary()) {
			validateData(e);
		}
	}

	/**
	 * Creates every widget, sets texts, sizes, layouts and borders and nests the panels; it loads
	 * no data, which readDataFromDataInfo does afterwards.
	 */
	private void initComponent() throws Exception {
		// ----------------------------------------------------------------
		// Component initialization
		//----------------------------------------------------------------
		seedLabel = new JLabel();
		seedTextField = new JTextField();
		buttonPanel = new JPanel();
		applyButton = new JButton();
		cancalButton = new JButton();
		resetButton = new JButton();
		mainPanel = new JPanel();
		blockingPanel = new JPanel();
		blocking1Panel = new JPanel();
		jLabel1 = new JLabel();
		blocking1ColumnPanel = new JPanel();
		jLabel2 = new JLabel();
		blocking1ColumnComboBox = new JComboBox();
		blocking1TypePanel = new JPanel();
		jLabel3 = new JLabel();
		blocking1TypeComboBox = new JComboBox();
		blocking2Panel = new JPanel();
		jLabel4 = new JLabel();
		blocking2ColumnPanel = new JPanel();
		jLabel5 = new JLabel();
		blocking2ColumnComboBox = new JComboBox();
		blocking2TypePanel = new JPanel();
		jLabel6 = new JLabel();
		blocking2TypeComboBox = new JComboBox();
		trialRandomizationPanel = new JPanel();
		trialRandomizationCheckBox = new JCheckBox();
		runlengthControlPanel = new JPanel();
		jLabe21 = new JLabel();
		runLengthControlColumnPanel = new JPanel();
		jLabel7 = new JLabel();
		runLengthControlColumnComboBox = new JComboBox();
		runLengthControlThresholdPanel = new JPanel();
		jLabel8 = new JLabel();
		// Both numeric fields use an integer formatter without grouping, since their values are read
		// back as plain text and parsed with Integer.parseInt.
		NumberFormat integerFormat = NumberFormat.getIntegerInstance();
		integerFormat.setGroupingUsed(false);
		thresholdTextField = new JFormattedTextField(integerFormat);
		groupingOutputPanel = new JPanel();
		groupingColumnPanel = new JPanel();
		jLabel9 = new JLabel();
		groupingColumnComboBox = new JComboBox();
		outputPanel = new JPanel();
		jLabel22 = new JLabel();
		randomizationCountPanel = new JPanel();
		jLabel10 = new JLabel();
		randomizationCountTextField = new JFormattedTextField(integerFormat);
		outputDirectoryPanel = new JPanel();
		jLabel13 = new JLabel();
		outputDirectoryTextField = new JTextField();
		outputDirectoryButton = new JButton();

		// ----------------------------------------------------------------
		// applyButton Panel
		// ----------------------------------------------------------------
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		applyButton.setHorizontalTextPosition(SwingConstants.CENTER);
		applyButton.setText("Apply");
		applyButton.addActionListener(new ConstraintDialog_applyButton_actionAdapter(this));
		cancalButton.setHorizontalTextPosition(SwingConstants.CENTER);
		cancalButton.setText("Cancel");
		cancalButton.addActionListener(new ConstraintDialog_cancalButton_actionAdapter(this));
		resetButton.setText("Reset");
		resetButton.addActionListener(new ConstraintDialog_resetButton_actionAdapter(this));

		// ----------------------------------------------------------------
		// Seed Panel
		// ----------------------------------------------------------------
		seedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		// Text fields get a fixed preferred size because FlowLayout sizes each one to its
		// preferred width.
		seedTextField.setPreferredSize(new Dimension(100, 20));
		seedTextField.setText("");
		seedLabel.setText("Seed");
		seedLabel.setHorizontalAlignment(SwingConstants.LEFT);
		seedLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		seedLabel.setLabelFor(seedTextField);

		// ----------------------------------------------------------------
		// MainPanel
		// ----------------------------------------------------------------
		mainPanel.setLayout(new BorderLayout(0, 5));

		// ----------------------------------------------------------------
		// Blocking Panel
		// ----------------------------------------------------------------
		blockingPanel.setLayout(new BorderLayout(0, 5));
		blocking1Panel.setLayout(new BorderLayout(0, 5));
		// The etched-plus-empty border boxes the blocking group; the same border is used for the
		// trial and output groups.
		blockingPanel.setBorder(new CompoundBorder(new EtchedBorder(Color.white,
				new Color(148, 145, 140)), BorderFactory.createEmptyBorder(5, 5, 10, 0)));
		jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel1.setHorizontalTextPosition(SwingConstants.LEFT);
		jLabel1.setText(" Blocking Level 1");
		blocking1ColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel2.setHorizontalTextPosition(SwingConstants.LEFT);
		jLabel2.setText("  Column");
		blocking1TypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel3.setHorizontalTextPosition(SwingConstants.LEFT);
		jLabel3.setText("  Randomization Type");
		blocking2Panel.setLayout(new BorderLayout(0, 5));
		jLabel4.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel4.setHorizontalTextPosition(SwingConstants.LEFT);
		jLabel4.setText(" Blocking Level 2");
		blocking2ColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		jLabel5.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel5.setHorizontalTextPosition(SwingConstants.LEFT);
		jLabel5.setText("  Column");
		blocking2TypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		jLabel6.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel6.setHorizontalTextPosition(SwingConstants.LEFT);
		jLabel6.setText("  Randomization Type");

		// ----------------------------------------------------------------
		// Trial Randomization Panel
		// ----------------------------------------------------------------
		trialRandomizationPanel.setLayout(new BorderLayout(0, 5));
		trialRandomizationPanel.setBorder(new CompoundBorder(new EtchedBorder(Color.white,
				new Color(148, 145, 140)), BorderFactory.createEmptyBorder(5, 5, 10, 0)));
		trialRandomizationCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
		trialRandomizationCheckBox.setText("Enable Trial Randomization");

		// ----------------------------------------------------------------
		// Runlength Control Panel
		// ----------------------------------------------------------------
		runlengthControlPanel.setLayout(new BorderLayout(0, 5));
		jLabe21.setText(" Run Length Control");
		runLengthControlColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		jLabel7.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel7.setHorizontalTextPosition(SwingConstants.LEFT);
		jLabel7.setText("  Column");
		runLengthControlThresholdPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		jLabel8.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel8.setHorizontalTextPosition(SwingConstants.LEFT);
		jLabel8.setText("  Maximum Run Length");
		thresholdTextField.setPreferredSize(new Dimension(100, 20));
		thresholdTextField.setText("");
		jLabel8.setLabelFor(thresholdTextField);

		// ----------------------------------------------------------------
		// Grouping Output Panel
		// ----------------------------------------------------------------
		groupingOutputPanel.setLayout(new BorderLayout(0, 5));
		groupingColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		jLabel9.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel9.setHorizontalTextPosition(SwingConstants.LEFT);
		jLabel9.setText("Splitting Column");

		// ----------------------------------------------------------------
		// Output Panel
		// ----------------------------------------------------------------
		outputPanel.setLayout(new BorderLayout(0, 5));
		outputPanel.setBorder(new CompoundBorder(new EtchedBorder(Color.white, new Color(148,
				145, 140)), BorderFactory.createEmptyBorder(5, 5, 10, 0)));
		jLabel22.setText(" Output");
		randomizationCountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		jLabel10.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel10.setHorizontalTextPosition(SwingConstants.LEFT);
		jLabel10.setText("  Randomization Count");
		randomizationCountTextField.setPreferredSize(new Dimension(100, 20));
		randomizationCountTextField.setText("");
		jLabel10.setLabelFor(randomizationCountTextField);
		outputDirectoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		jLabel13.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel13.setHorizontalTextPosition(SwingConstants.LEFT);
		jLabel13.setText("  Output Directory");
		outputDirectoryButton.setText("...");
		outputDirectoryButton.addActionListener(new ConstraintDialog_outputDirectoryButton_actionAdapter(this));
		outputDirectoryTextField.setPreferredSize(new Dimension(120, 20));
		outputDirectoryTextField.setText("");
		jLabel13.setLabelFor(outputDirectoryTextField);

		// ----------------------------------------------------------------
		// Set components to panel
		// ----------------------------------------------------------------
		seedPanel.add(seedLabel);
		seedPanel.add(seedTextField);

		blocking1ColumnPanel.add(jLabel2);
		blocking1ColumnPanel.add(blocking1ColumnComboBox);

		blocking1TypePanel.add(jLabel3);
		blocking1TypePanel.add(blocking1TypeComboBox);

		blocking1Panel.add(jLabel1, BorderLayout.NORTH);
		blocking1Panel.add(blocking1ColumnPanel, BorderLayout.CENTER);
		blocking1Panel.add(blocking1TypePanel, BorderLayout.SOUTH);

		blocking2ColumnPanel.add(jLabel5);
		blocking2ColumnPanel.add(blocking2ColumnComboBox);

		blocking2TypePanel.add(jLabel6);
		blocking2TypePanel.add(blocking2TypeComboBox);

		blocking2Panel.add(jLabel4, BorderLayout.NORTH);
		blocking2Panel.add(blocking2ColumnPanel, BorderLayout.CENTER);
		blocking2Panel.add(blocking2TypePanel, BorderLayout.SOUTH);

		blockingPanel.add(blocking1Panel, BorderLayout.NORTH);
		blockingPanel.add(blocking2Panel, BorderLayout.CENTER);

		mainPanel.add(blockingPanel, BorderLayout.NORTH);

		runLengthControlColumnPanel.add(jLabel7);
		runLengthControlColumnPanel.add(runLengthControlColumnComboBox);

		runLengthControlThresholdPanel.add(jLabel8);
		runLengthControlThresholdPanel.add(thresholdTextField);

		runlengthControlPanel.add(jLabe21, BorderLayout.NORTH);
		runlengthControlPanel.add(runLengthControlColumnPanel, BorderLayout.CENTER);
		runlengthControlPanel.add(runLengthControlThresholdPanel, BorderLayout.SOUTH);

		// The run-length controls sit inside the trial panel under the check box that enables
		// them.
		trialRandomizationPanel.add(trialRandomizationCheckBox, BorderLayout.NORTH);
		trialRandomizationPanel.add(runlengthControlPanel, BorderLayout.CENTER);

		mainPanel.add(trialRandomizationPanel, BorderLayout.CENTER);

		groupingColumnPanel.add(jLabel9);
		groupingColumnPanel.add(groupingColumnComboBox);

		randomizationCountPanel.add(jLabel10);
		randomizationCountPanel.add(randomizationCountTextField);

		outputDirectoryPanel.add(jLabel13);
		outputDirectoryPanel.add(outputDirectoryTextField);
		outputDirectoryPanel.add(outputDirectoryButton);

		outputPanel.add(jLabel22, BorderLayout.NORTH);
		outputPanel.add(randomizationCountPanel, BorderLayout.CENTER);
		outputPanel.add(outputDirectoryPanel, BorderLayout.SOUTH);

		groupingOutputPanel.add(groupingColumnPanel, BorderLayout.NORTH);
		groupingOutputPanel.add(outputPanel, BorderLayout.CENTER);

		mainPanel.add(groupingOutputPanel, BorderLayout.SOUTH);

		buttonPanel.add(applyButton);
		buttonPanel.add(cancalButton);
		buttonPanel.add(resetButton);

		// ----------------------------------------------------------------
		// Set border
		// ----------------------------------------------------------------
		seedPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));

		// ----------------------------------------------------------------
		// Add panel to content pane
		// ----------------------------------------------------------------
		getContentPane().add(seedPanel, BorderLayout.NORTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Sized here for the empty widgets; the constructor packs again once data is loaded.
		pack();

	}

	/**
	 * Writes the trial flag straight into data_info, not waiting for Apply. Ticking enables the
	 * run-length column box; in both states the threshold field is disabled, and only picking a
	 * run-length column enables it. Unticking keeps the chosen column, which saveDataToDataInfo
	 * still stores.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getItemSelectable();

		if (source == trialRandomizationCheckBox) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				data_info.enableTrialRandomization = true;
				runLengthControlColumnComboBox.setEnabled(true);
				thresholdTextField.setEnabled(false);
			} else {
				data_info.enableTrialRandomization = false;
				runLengthControlColumnComboBox.setEnabled(false);
				thresholdTextField.setEnabled(false);
			}
		}
	}

	/**
	 * The chooser is shared through MainFrame, so its mode is set on each use. It opens at the
	 * saved output directory, not at the text field's current value.
	 */
	public void outputDirectoryButton_actionPerformed(ActionEvent e) {
		JFileChooser chooser = MainFrame.getFileChooser();

		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setCurrentDirectory(new File(data_info.outputDirectory));

		int returnVal = chooser.showDialog(this, "Set");
		// Only an approved choice is copied into the field; setting the text fires no action or
		// focus event, so validateOutputDirectory is not run for it.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			outputDirectoryTextField.setText(chooser.getSelectedFile().getPath());
			try {
				// If the canonical path cannot be resolved, the IOException is ignored and
				// lastVisited keeps its old value.
				MainFrame.getApplication().lastVisited = chooser.getSelectedFile().getCanonicalPath();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Refills every widget from DataInfo. Each column box gets DUMMY then the variable labels and
	 * starts on index 0; a saved name is then selected by value. Swing leaves a non-editable box
	 * unchanged when the item is not in its list, so a saved name that no longer matches a label
	 * leaves the box blank.
	 */
	private void readDataFromDataInfo() {
		seedTextField.setText(data_info.seed);

		blocking1ColumnComboBox.removeAllItems();
		blocking1ColumnComboBox.addItem(DUMMY);
		for (int i = 0; i < data_info.variable_Label.size(); i++) {
			blocking1ColumnComboBox.addItem(data_info.variable_Label.get(i));
		}
		blocking1ColumnComboBox.setSelectedIndex(0);
		if (data_info.blockingLevel1Column != null && data_info.blockingLevel1Column.length() > 0) {
			blocking1ColumnComboBox.setSelectedItem(data_info.blockingLevel1Column);
		}

		blocking1TypeComboBox.removeAllItems();
		blocking1TypeComboBox.addItem(NONE);
		blocking1TypeComboBox.addItem(RANDOM);
		blocking1TypeComboBox.addItem(COUNTER_BALANCED);
		blocking1TypeComboBox.addItem(LATIN_SQUARE);
		// Selects by the saved int; level 1 accepts 0 to 3 and level 2 accepts 0 to 4, and Swing
		// throws IllegalArgumentException for any other value.
		blocking1TypeComboBox.setSelectedIndex(data_info.blockingLevel1Type);

		blocking2ColumnComboBox.removeAllItems();
		blocking2ColumnComboBox.addItem(DUMMY);
		for (int i = 0; i < data_info.variable_Label.size(); i++) {
			blocking2ColumnComboBox.addItem(data_info.variable_Label.get(i));
		}
		blocking2ColumnComboBox.setSelectedIndex(0);
		if (data_info.blockingLevel2Column != null && data_info.blockingLevel2Column.length() > 0) {
			blocking2ColumnComboBox.setSelectedItem(data_info.blockingLevel2Column);
		}

		blocking2TypeComboBox.removeAllItems();
		blocking2TypeComboBox.addItem(NONE);
		blocking2TypeComboBox.addItem(RANDOM);
		blocking2TypeComboBox.addItem(COUNTER_BALANCED);
		blocking2TypeComboBox.addItem(LATIN_SQUARE);
		blocking2TypeComboBox.addItem(REVERSED_COUNTER_BALANCED);
		blocking2TypeComboBox.setSelectedIndex(data_info.blockingLevel2Type);

		// Setting the box to the saved flag fires itemStateChanged only if the state changes, and
		// that writes the same value back.
		trialRandomizationCheckBox.setSelected(data_info.enableTrialRandomization);

		// The run-length column box follows the trial flag; the threshold starts disabled and is
		// enabled again when a run-length column is selected below.
		if (data_info.enableTrialRandomization) {
			runLengthControlColumnComboBox.setEnabled(true);
			thresholdTextField.setEnabled(false);
		} else {
			runLengthControlColumnComboBox.setEnabled(false);
			thresholdTextField.setEnabled(false);
		}

		runLengthControlColumnComboBox.removeAllItems();
		runLengthControlColumnComboBox.addItem(DUMMY);
		for (int i = 0; i < data_info.variable_Label.size(); i++) {
			runLengthControlColumnComboBox.addItem(data_info.variable_Label.get(i));
		}
		runLengthControlColumnComboBox.setSelectedIndex(0);

		if (data_info.runLengthControlColumn != null && data_info.runLengthControlColumn.length() > 0) {
			runLengthControlColumnComboBox.setSelectedItem(data_info.runLengthControlColumn);
		}

		// -1 marks an unset threshold; the field's text is then left as it is.
		if (data_info.runLengthControlThreshold != -1) {
			thresholdTextField.setText(Integer.toString(data_info.runLengthControlThreshold));
		}

		groupingColumnComboBox.removeAllItems();
		groupingColumnComboBox.addItem(DUMMY);
		for (int i = 0; i < data_info.variable_Label.size(); i++) {
			groupingColumnComboBox.addItem(data_info.variable_Label.get(i));
		}
		groupingColumnComboBox.setSelectedIndex(0);

		if (data_info.groupingColumn != null && data_info.groupingColumn.length() > 0) {
			groupingColumnComboBox.setSelectedItem(data_info.groupingColumn);
		}

		// Same -1 rule for the randomization count.
		if (data_info.randomizationCount != -1) {
			randomizationCountTextField.setText(Integer.toString(data_info.randomizationCount));
		}

		// A null or empty saved directory leaves the field's text unchanged.
		if (data_info.outputDirectory != null && data_info.outputDirectory.length() > 0) {
			outputDirectoryTextField.setText(data_info.outputDirectory);
		}
	}

	/**
	 * Drops unsaved edits by reloading from DataInfo; the trial flag is the exception, since the
	 * check box has already stored it.
	 */
	public void resetButton_actionPerformed(ActionEvent e) {
		// Blank choices first, so no unsaved choice clashes with a saved one while the boxes refill.
		blocking1ColumnComboBox.setSelectedIndex(0);
		runLengthControlColumnComboBox.setSelectedIndex(0);
		groupingColumnComboBox.setSelectedIndex(0);
		readDataFromDataInfo();
	}

	/**
	 * Copies every widget into data_info. A blank column (index 0) is stored as "", the type boxes
	 * store their selected index, and numbers are parsed from the raw text.
	 */
	private void saveDataToDataInfo() {
		data_info.seed = seedTextField.getText();

		if (blocking1ColumnComboBox.getSelectedIndex() == 0) {
			data_info.blockingLevel1Column = "";
		} else {
			data_info.blockingLevel1Column = blocking1ColumnComboBox.getSelectedItem().toString();
		}

		// Stored as the index into NONE, RANDOM, COUNTER_BALANCED, LATIN_SQUARE,
		// REVERSED_COUNTER_BALANCED; e.g. Latin Square is saved as 3.
		data_info.blockingLevel1Type = blocking1TypeComboBox.getSelectedIndex();

		if (blocking2ColumnComboBox.getSelectedIndex() == 0) {
			data_info.blockingLevel2Column = "";
		} else {
			data_info.blockingLevel2Column = blocking2ColumnComboBox.getSelectedItem().toString();
		}

		data_info.blockingLevel2Type = blocking2TypeComboBox.getSelectedIndex();

		if (runLengthControlColumnComboBox.getSelectedIndex() == 0) {
			data_info.runLengthControlColumn = "";
		} else {
			data_info.runLengthControlColumn = runLengthControlColumnComboBox.getSelectedItem().toString();
		}

		// A blank or unparsable threshold is stored as -1, the "not set" marker.
		String tmp = thresholdTextField.getText();
		if (tmp != null && tmp.length() > 0) {
			try {
				data_info.runLengthControlThreshold = Integer.parseInt(tmp);
			} catch (Exception e) {
				data_info.runLengthControlThreshold = -1;
			}
		} else {
			data_info.runLengthControlThreshold = -1;
		}

		if (groupingColumnComboBox.getSelectedIndex() == 0) {
			data_info.groupingColumn = "";
		} else {
			data_info.groupingColumn = groupingColumnComboBox.getSelectedItem().toString();
		}

		// Example: "10" stores 10, while "", "ten" or "1,000" store -1 because Integer.parseInt
		// accepts only an optional sign and digits.
		tmp = randomizationCountTextField.getText();
		if (tmp != null && tmp.length() > 0) {
			try {
				data_info.randomizationCount = Integer.parseInt(tmp);
			} catch (Exception e) {
				data_info.randomizationCount = -1;
			}
		} else {
			data_info.randomizationCount = -1;
		}

		// Stored as typed, even when empty.
		data_info.outputDirectory = outputDirectoryTextField.getText();
	}

	/**
	 * Dispatches by the field that fired; column boxes never arrive here. Enter followed by a
	 * focus loss checks the same field twice.
	 */
	private void validateData(AWTEvent e) {

		if (e.getSource() == thresholdTextField) {
			validateRunLengthThreshold();
		} else if (e.getSource() == randomizationCountTextField) {
			validateRandomizationCount();
		} else if (e.getSource() == outputDirectoryTextField) {
			validateOutputDirectory();
		}
	}

	/**
	 * An empty value is reported and the field is reset to the saved directory. An existing path
	 * that is a regular file is reported and reset the same way. A path that does not exist is
	 * accepted as typed.
	 */
	private void validateOutputDirectory() {
		String l = outputDirectoryTextField.getText();
		if (l == null || l.length() <= 0) {
			JOptionPane.showMessageDialog(this, "Output Directory must not be empty.");
			outputDirectoryTextField.setText(data_info.outputDirectory);
		}

		File f = new File(l);

		if (f.exists()) {
			if (!f.isDirectory()) {
				JOptionPane.showMessageDialog(this, "Output Directory must not be file.");
				outputDirectoryTextField.setText(data_info.outputDirectory);
			}
		}
	}

	/**
	 * Any text that is not an integer, or an integer below 1, is reported and replaced by "1";
	 * e.g. "0" becomes "1" and "abc" becomes "1".
	 */
	private void validateRandomizationCount() {
		String l = randomizationCountTextField.getText();
		try {
			int num = Integer.parseInt(l);
			if (num < 1) {
				JOptionPane.showMessageDialog(this, "Randomization Count must be equal to or greater than 1.");
				randomizationCountTextField.setText("1");
			}
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "Randomization Count must be integer.");
			randomizationCountTextField.setText("1");
		}
	}

	/**
	 * Any text that is not an integer, or an integer below 1, is reported and replaced by "1";
	 * e.g. "-3" becomes "1" and "x" becomes "1".
	 */
	private void validateRunLengthThreshold() {
		String l = thresholdTextField.getText();
		try {
			int num = Integer.parseInt(l);
			if (num < 1) {
				JOptionPane.showMessageDialog(this, "Threshold must be equal to or greater than 2.");
				thresholdTextField.setText("1");
			}
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "Threshold must be integer.");
			thresholdTextField.setText("1");
		}
	}

}

/*
 * Lets the user pick a capacity for each selected segment and hands the chosen sizes back to the
 * parent dialog. The constructor first builds one row per segment: a path id, a target id and an
 * editable combo box. It then adds a read-only total field and the Create and Cancel buttons, and
 * starts a polling thread. Every 500 ms that thread revalidates the combo text on the Swing event
 * thread, and Create is enabled only when every entry is valid and the total fits in an int.
 * Create passes the total and per-row block counts to the parent; Cancel or a device database
 * update closes the dialog with a false status.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ConcatCapacityBox extends KDialog implements GlobalConstants {
  private final int BORDER_WIDTH = 10;
  /**
   * When true, the combo box and database listeners print trace lines to standard output.
   */
  private boolean DebugParam = true;
  private final String moduleName = "ConcatCapacityBox";

  private JButton createButton;
  private JButton cancelButton;

  /**
   * Segment descriptors, one per row; index i here and row i of every array below describe the
   * same segment.
   */
  private ArrayList segmentList;
  /**
   * Also serves as the stop flag: the polling loop runs only while this field refers to a thread,
   * so closeDialog ends it by setting the field to null.
   */
  private ComboBoxesPollingThread comboBoxesPollingThread;
  private DeviceDatabaseChangeHandler deviceDatabaseChangeHandler;
  /**
   * Set to segmentList.size() in initializeBoxComponents; it sizes every row array and bounds the
   * row loops.
   */
  private int selectionCount;
  private JLabel[] pathIdLabels;
  private JLabel[] targetIdLabels;
  private JComboBox[] comboBoxes;
  private JTextField totalCapacity;
  /**
   * Receives the return value, return list and return status when the dialog closes.
   */
  private KDialog parent;

  /**
   * True while initializeBoxComponents fills the combo boxes, so action events raised during setup
   * do not call updateButtonState before the Create button exists.
   */
  private boolean disableDocumentListener;

  private boolean selectionValidity = false;

  public ConcatCapacityBox(KDialog parent,
                           DatabaseManager databaseManager,
                           String title,
                           ArrayList segmentList) {

    super();

    beginDialogInit(databaseManager, title, true);

    this.parent = parent;
    this.segmentList = segmentList;

    // A failure here is logged and the dialog still builds; the panel builders below read the row
    // arrays this call creates.
    try {
      initializeBoxComponents();
    } catch (Exception exception) {
      final String errorMsg = "ConcatCapacityBox constructor: Failed initialize box components";
      ErrorLog.put(exception, errorMsg);
      System.out.println(errorMsg);
    }

    // The panels are built after the rows exist, and the button panel comes last, so createButton
    // is set before the polling thread first calls updateButtonState.
    getContentPane().add(buildSegmentPanel(), BorderLayout.NORTH);
    getContentPane().add(buildCapacityPanel(), BorderLayout.CENTER);
    getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);

    comboBoxesPollingThread = new ComboBoxesPollingThread(this);
    // Started only once every component exists, since each poll reads the combo boxes and writes
    // the total field and the Create button.
    comboBoxesPollingThread.start();

    completeDialogInit(true);
  }

  private JPanel buildButtonPanel() {
    final ButtonPanel buttonPanel = new ButtonPanel();

    createButton = new JButton("Create");
    final JButton cancelButton = new JButton("Cancel");

    // Keyboard mnemonics C for Create and X for Cancel.
    createButton.setMnemonic(KeyEvent.VK_C);
    cancelButton.setMnemonic(KeyEvent.VK_X);

    // Add action listener.
    createButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(final ActionEvent event) {
            // The parent gets the summed block count as a long, then one decimal block-count
            // string per row in segment order, then a true status; all are read from the combo
            // text as it stands at the click.
            parent.setReturnValue(getTotalCapacityInBlocks());
            parent.setReturnList(fetchUpdatedCapacities());
            parent.setReturnStatus(true);
            closeDialog();
          }
        });
    // Add action listener.
    cancelButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(final ActionEvent event) {
            // Only a false status is set; the parent's return value and return list are left as
            // they were.
            parent.setReturnStatus(false);
            closeDialog();
          }
        });

    buttonPanel.add(createButton);
    buttonPanel.add(cancelButton);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder( 4, 8, 4, 8));

    return buttonPanel;
  }

  private JPanel buildCapacityPanel() {
    final JPanel panel = new JPanel();
    final GridBagLayout layout = new GridBagLayout();
    final GridBagConstraints constraints = new GridBagConstraints();

    panel.setLayout(layout);
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets.top = 0;
    constraints.insets.bottom = 4;

    // The total field is read-only; initializeBoxComponents and updateButtonState write it, using
    // a run of blanks for an invalid or oversized total.
    final JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    namePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    namePanel.add(new JLabel("Total Capacity: "));
    namePanel.add(totalCapacity);

    Utility.addComponent(namePanel, panel, layout, constraints,
                         0, 5, 0, 4, 8, 8, 0.0);

    panel.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(),
                    "RAID Group"));

    final JPanel borderPanel = new JPanel();
    borderPanel.setLayout(new BoxLayout(borderPanel, BoxLayout.Y_AXIS));
    borderPanel.setBorder(BorderFactory.createEmptyBorder(0, 13, 0, 13));
    borderPanel.add(panel);

    return borderPanel;
  }

  private JPanel buildHeaderPanel() {
    final JPanel headerPanel = new JPanel();
    final GridBagLayout layout = new GridBagLayout();
    final GridBagConstraints constraints = new GridBagConstraints();

    headerPanel.setLayout(layout);
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets.top = 0;
    constraints.insets.bottom = 4;

    // Path id
    constraints.gridx = 0;
    constraints.insets.left = 10;
    constraints.ipadx = 8;
    // The heading takes the preferred width of its text plus a trailing space, so it sits slightly
    // wider than the label alone.
    final JLabel template = new JLabel("Path ID ");
    final Dimension dim = template.getPreferredSize();
    JLabel headerLabel = new JLabel("Path ID");
    headerLabel.setPreferredSize(dim);
    layout.setConstraints(headerLabel, constraints);
    headerPanel.add(headerLabel);

    // Target id
    constraints.insets.bottom = 0;
    constraints.gridx = 1;
    constraints.insets.left = 4;
    headerLabel = new JLabel("Target ID");
    layout.setConstraints(headerLabel, constraints);
    headerPanel.add(headerLabel);

    // Capacity
    constraints.insets.bottom = 0;
    constraints.gridx = 2;
    constraints.insets.left = 10;
    headerLabel = new JLabel("Capacity");
    layout.setConstraints(headerLabel, constraints);
    headerPanel.add(headerLabel);

    constraints.insets.bottom = 0;
    constraints.gridx = 3;
    constraints.weightx = 1.0;
    // An empty last column with weightx 1.0 takes all spare width, keeping the three headings
    // packed at the left.
    headerLabel = new JLabel("");
    layout.setConstraints(headerLabel, constraints);
    headerPanel.add(headerLabel);

    return headerPanel;
  }

  private JPanel buildScrollPanel() {
    final JPanel scrollPanel = new JPanel();
    final GridBagLayout layout = new GridBagLayout();
    final GridBagConstraints constraints = new GridBagConstraints();

    scrollPanel.setLayout(layout);

    // Path id
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridx = 0;
    constraints.insets.left = 10;
    // Path and target labels both take the preferred size of "Target ID ", so those two columns
    // have one fixed width on every row.
    final JLabel template = new JLabel("Target ID ");
    final Dimension dim = template.getPreferredSize();

    // The constraints object is reused across rows and columns, so each setting stays until it is
    // changed: the first row gets a top inset of 8, later rows 2, and only the last row a bottom
    // inset of 8.
    for (int count = 0; count < selectionCount; count++) {
      if (count == selectionCount - 1) {
        constraints.insets.bottom = 8;
      }

      constraints.gridy = count;

      if (count == 0) {
        constraints.insets.top = 8;
      } else {
        constraints.insets.top = 2;
      }

      layout.setConstraints(pathIdLabels[count], constraints);
      pathIdLabels[count].setPreferredSize(dim);
      scrollPanel.add(pathIdLabels[count]);
    }

    // Target id
    constraints.insets.left = 6;
    // The bottom inset is reset because the previous column left it at 8 from its last row.
    constraints.insets.bottom = 0;
    constraints.gridx = 1;
    for (int count = 0; count < selectionCount; count++) {
      if (count == selectionCount - 1) {
        constraints.insets.bottom = 8;
      }

      constraints.gridy = count;

      if (count == 0) {
        constraints.insets.top = 8;
      } else {
        constraints.insets.top = 2;
      }

      layout.setConstraints(targetIdLabels[count], constraints);
      targetIdLabels[count].setPreferredSize(dim);
      scrollPanel.add(targetIdLabels[count]);
    }

    // Capacity
    constraints.insets.bottom = 0;
    constraints.gridx = 2;
    for (int count = 0; count < selectionCount; count++) {
      if (count == selectionCount - 1) {
        constraints.insets.bottom = 5;
      }

      constraints.gridy = count;

      // The top inset is set only on the first row, so every capacity row keeps a top inset of 4.
      if (count == 0) {
          constraints.insets.top = 4;
      }

      layout.setConstraints(comboBoxes[count], constraints);
      scrollPanel.add(comboBoxes[count]);
    }

    constraints.insets.bottom = 0;
    // A filler column with weightx 1.0 soaks up spare width so the rows stay left-aligned; it
    // keeps the top inset of 4 left by the capacity loop.
    constraints.gridx = 4;
    constraints.weightx = 1.0;
    for (int count = 0; count < selectionCount; count++) {
      if (count == selectionCount - 1) {
        constraints.insets.bottom = 8;
      }

      constraints.gridy = count;

      JLabel jlabel = new JLabel("");
      layout.setConstraints(jlabel, constraints);
      scrollPanel.add(jlabel);
    }

    return scrollPanel;
  }

  private JPanel buildSegmentPanel() {
    final JPanel headerPanel = buildHeaderPanel();
    final JPanel scrollPanel = buildScrollPanel();

    final JScrollPane scrollingPane = new JScrollPane(scrollPanel);
    // With both scroll bars turned off, the pane only clips the rows and never scrolls them.
    scrollingPane.setVerticalScrollBarPolicy(
      JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    scrollingPane.setHorizontalScrollBarPolicy(
      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    // Create top panel with border shell.
    final JPanel panel = new JPanel();
    final GridBagLayout layout = new GridBagLayout();
    final GridBagConstraints constraints = new GridBagConstraints();
    panel.setLayout(layout);
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;

    Utility.addComponent(headerPanel, panel, layout, constraints,
                         0, 0, 0, 0, 0, 0, 0.0);
    Utility.addComponent(scrollingPane, panel, layout, constraints,
                         0, 1, 0, 0, 0, 0, 0.0);

    // Only the third, empty row has vertical weight, so extra height gathers below the header and
    // the rows.
    constraints.weighty = 1.0;
    Utility.addComponent(new JLabel(""), panel, layout, constraints,
                         0, 2, 0, 0, 0, 0, 0.0);

    panel.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(),
                    "Segment"));

    final JPanel borderPanel = new JPanel();
    borderPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
    borderPanel.add(panel);

    return borderPanel;
  }

  /**
   * Returns false at the first row whose editor text is not a valid capacity. The live editor text
   * is read rather than the selected item, so half-typed text is checked too.
   */
  private synchronized boolean checkCapacityValidity() {
    for (int count = 0; count < segmentList.size(); count++) {
      final String capacityString = comboBoxes[count].getEditor().getItem().toString().toUpperCase().trim();
      // MAX and HALF need no further checks.
      if (capacityString.equals("MAX") ||
          capacityString.equals("HALF")) {
        continue;
      }

      // The capacity string must end with an MB or GB suffix.
      int endIndex = capacityString.indexOf(" MB");
      if (endIndex == -1) {
        endIndex = capacityString.indexOf(" GB");
        if (endIndex == -1) {
          return false;
        } else {
          final String suffix = capacityString.substring(endIndex);
          if (suffix.length() > 3) {
			return false;
          }
        }
      } else {
        final String suffix = capacityString.substring(endIndex, capacityString.length());
        if (suffix.length() > 3) {
          return false;
        }
      }

      String digits = capacityString.substring(0, endIndex).trim();
      final int digitsLen = digits.length();

      // With a decimal point, at most two fraction digits are allowed; without one, the whole part
      // must be 1 to 3 digits, so "999 MB" passes and "1000 MB" fails.
      final int decpointIndex = capacityString.indexOf(".");
      if (decpointIndex != -1) { // don't have that big fraction part
			if (capacityString.
					substring(decpointIndex + 1, endIndex).trim().length() > 2)
				return false;
		} else { // integer part should not exceed 3 digits
			digits = capacityString.substring(0, endIndex).trim();
			final int integerDigits = digits.length();
			if (integerDigits == 0 || integerDigits > 3) {
				return false;
			}
		}

	  	// Check for integer and <dot>.
		for (int index = 0; index < digits.length(); index++) {
		 	final char digit = digits.charAt(index);
		 	if (digit < '0' || digit > '9') {
				if (digit != '.') {
					return false;
				}
		 	}
		}
    }

    return true;
  }

  /**
   * Sums the rows' block counts as a long and accepts the total only if it fits in an int.
   */
  private synchronized boolean checkTotalCapacity() {
    return (getTotalCapacityInBlocks() <= Integer.MAX_VALUE) ? true : false;
  }

  protected void closeDialog() {
    // Clearing the field stops the polling loop, which tests it at the top of each pass.
    comboBoxesPollingThread = null;

    // Unregisters the same handler instance so later database updates no longer reach this dialog.
    databaseManager.deviceDatabase.removeUpdateListener(deviceDatabaseChangeHandler);

    dispose();
  }

  /**
   * One entry per row in row order, each the row's block count as a decimal string; with "HALF" on
   * a 1000-block segment, the entry is "500".
   */
  private synchronized ArrayList fetchUpdatedCapacities() {
    final ArrayList capacitiesList = new ArrayList();

    for (int index = 0; index < selectionCount; index++) {
      final int capacityBlocks = getComboCapacityInBlocks(index);
      final String capacityString = Integer.toString(capacityBlocks);

      capacitiesList.add(capacityString);
    }

    return capacitiesList;
  }

  /**
   * Converts a row's editor text to blocks at 2048 per MB. "MAX" gives the segment's
   * capacityInBlocks and "HALF" half of it, rounded down. "100 MB" gives 204800, "2 GB" gives 2 ×
   * 2097152 = 4194304, and a bare "100" is read as megabytes. Non-numeric text makes parseInt
   * throw NumberFormatException.
   */
  private synchronized int getComboCapacityInBlocks(int index) {
      final SegmentDescriptor segment = (SegmentDescriptor)(segmentList.get(index));
      int capacityBlocks;
      final String capacityString = comboBoxes[index].getEditor().getItem().toString().toUpperCase().trim();
      // Either MAX or HALF
      if (capacityString.equals("MAX")) {
        capacityBlocks = Integer.parseInt(segment.capacityInBlocks);
      } else if (capacityString.equals("HALF")) {
        capacityBlocks = Integer.parseInt(segment.capacityInBlocks) / 2;
      // It is a numeric value in MB or GB or decimal
      } else {
		// Any text with a decimal point, such as "1.5 GB", yields the segment's full capacity, the
		// same as MAX.
		if (capacityString.indexOf(".") != -1) {
		  	// in case there is decimal point in the string
		  	capacityBlocks = Integer.parseInt(segment.capacityInBlocks);
		} else {
          int endIndex =  capacityString.indexOf(" MB");
          if (endIndex == -1) {
            endIndex = capacityString.indexOf(" GB");
            if (endIndex == -1) {
              endIndex = capacityString.length(); 
			  	// no unit given, treat the value as megabytes
				capacityBlocks = Integer.parseInt(capacityString.substring(0, endIndex)) * 2048;
            } else { // Gigabytes quantity is in the string
				capacityBlocks = Integer.parseInt(capacityString.substring(0, endIndex)) * (1024*2048);
            }
          } else { // Megabytes quantity is in the string
	        capacityBlocks = Integer.parseInt(capacityString.substring(0, endIndex)) * 2048;
          }
		}
      }

      return capacityBlocks;
  }

  /**
   * Each row's value is an int; the running sum is kept in a long so it can be compared against
   * Integer.MAX_VALUE.
   */
  private synchronized long getTotalCapacityInBlocks() {
    long accumCapacity = 0;

    for (int index = 0; index < selectionCount; index++) {
      final int capacityBlocks = getComboCapacityInBlocks(index);
      accumCapacity = accumCapacity + capacityBlocks;
    }

    return accumCapacity;
  }

  /**
   * Converts blocks to bytes at 512 bytes per block; for example, 204800 blocks is 104857600
   * bytes.
   */
  private synchronized long getTotalCapacityInBytes() {
    final long capacityInBlocksLong = getTotalCapacityInBlocks() ;

    final long capacityInBytes = (long)(capacityInBlocksLong * 512.0f);

    return capacityInBytes;
  }

  private void initializeBoxComponents() {
    selectionCount = segmentList.size();
	disableDocumentListener = true;
    pathIdLabels = new JLabel[selectionCount];
    targetIdLabels = new JLabel[selectionCount];
    comboBoxes = new JComboBox[selectionCount];

    totalCapacity = new JTextField();
    totalCapacity.setEditable(false);

	// Create listeners.
	final ComboBoxActionListener comboBoxActionListener = new ComboBoxActionListener();
	final ComboBoxKeyListener comboBoxKeyListener = new ComboBoxKeyListener();

    for (int index = 0; index < selectionCount; ) {
		boolean sameFound = false;
		final SegmentDescriptor segmentDescriptor = (SegmentDescriptor)(segmentList.get(index));
		pathIdLabels[index] = new JLabel("  " + segmentDescriptor.pathId);
		targetIdLabels[index] = new JLabel("  " + segmentDescriptor.targetId);
		comboBoxes[index] = new JComboBox();

		// Each preset from GlobalConstants is offered if it is positive and smaller than the
		// segment's block count; a preset equal to that count is added and selected, which records
		// a match.
		for(int count = 0; count < GlobalConstants.capacityStrings.length; count++) {
			int segmentCapacityInBlocks = 0;
			try {
				segmentCapacityInBlocks =
				Integer.parseInt(segmentDescriptor.capacityInBlocks);
			} catch (Exception exception) {
				final String errorMsg = "ConcatCapacityBox initializeBoxComponents(): Failed string>>int conversion";
				ErrorLog.put(exception, errorMsg);
				System.out.println(errorMsg);
			}
			if (GlobalConstants.capacities[count] > 0 && GlobalConstants.capacities[count] < segmentCapacityInBlocks) {
				comboBoxes[index].addItem(GlobalConstants.capacityStrings[count]);
			} else
			if (GlobalConstants.capacities[count] == segmentCapacityInBlocks) {
				comboBoxes[index].addItem(GlobalConstants.capacityStrings[count]);
				comboBoxes[index].setSelectedIndex(comboBoxes[index].getItemCount() - 1);
				sameFound = true;
			}
		}

		if (! sameFound == true) {
			// No preset matches, so offer the segment's own capacity.
			comboBoxes[index].addItem(segmentDescriptor.capacity);
			comboBoxes[index].setSelectedIndex(comboBoxes[index].getItemCount() - 1);
		}
		// HALF and MAX are the last two entries in every list.
		comboBoxes[index].addItem("HALF");
		comboBoxes[index].addItem("MAX");
		comboBoxes[index].addActionListener(comboBoxActionListener);
		// The key listener is attached to the editor's text component, which receives typed keys
		// once the box is editable.
		comboBoxes[index].getEditor().getEditorComponent().addKeyListener(comboBoxKeyListener);
		comboBoxes[index].setEditable(true);
		index++;
	}

    // Sets the starting total without validating the text; the preselected entries come from the
    // presets or the segment descriptor.
    if (checkTotalCapacity() == true) {
      totalCapacity.setText(Utility.byteCountLongToString(getTotalCapacityInBytes()));
    } else {
      totalCapacity.setText("        ");
    }

    // The handler is kept in a field so closeDialog can remove the same instance.
    deviceDatabaseChangeHandler = new DeviceDatabaseChangeHandler();
    databaseManager.deviceDatabase.addUpdateListener(deviceDatabaseChangeHandler);

    disableDocumentListener = false;
  }

  /**
   * Shows the total in bytes and enables Create only when every row's text is valid and the block
   * total fits in an int; otherwise it blanks the total and disables Create. The total check runs
   * only after validation passes.
   */
  private void updateButtonState() {
    if (checkCapacityValidity() == true && checkTotalCapacity() == true) {
      totalCapacity.setText(Utility.byteCountLongToString(getTotalCapacityInBytes()));
      updateDoneButtonState(true);
    } else {
      totalCapacity.setText("        ");
      updateDoneButtonState(false);
    }
  }

  /**
   * Calls setEnabled only when the state changes, so the 500 ms polling does not reset the button
   * on every cycle.
   */
  private void updateDoneButtonState(boolean newState) {
    if (createButton.isEnabled() != newState) {
      createButton.setEnabled(newState);
    }
  }

  // Thread to continually poll the comboboxes to see if settings have changed.
  private static class ComboBoxesPollingThread extends Thread {
      /**
       * The thread reads the owner's comboBoxesPollingThread field to decide when to stop.
       */
      private final ConcatCapacityBox owner;

    private ComboBoxesPollingThread(ConcatCapacityBox owner) {
        this.owner = owner;
    }

    public void run() {
      while (owner.comboBoxesPollingThread != null) {
        try {
          Thread.sleep(500);
          // Exceptions are swallowed, for example NumberFormatException from half-typed text, so
          // one bad value never stops the polling.
          // The buttons are read and set on the Swing event thread, as the listeners do.
          javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            // invokeAndWait blocks the polling thread until this update finishes, so passes never
            // overlap.
            public void run() {
              owner.updateButtonState();
            }
          });
        } catch (Exception exception) {
          // Ignore and keep polling.
        }
      }
    }
  }

  // Combo box key listener class
  private class ComboBoxKeyListener implements KeyListener {
	public void keyPressed(KeyEvent evt) {
	}

    public void keyReleased(KeyEvent evt) {
	}

	/**
	 * Checks each typed character against the editor text as it was before the key. Control keys,
	 * spaces, digits and the letters G and B are allowed, but a second G or B in either case is
	 * rejected. Once the trimmed text exceeds five characters, only backspace is accepted.
	 * Example: after "100 GB" (six characters) is typed, any further digit is consumed.
	 */
	public void keyTyped(KeyEvent evt) {
		Object eSource = evt.getSource();
		for (int count = 0; count < segmentList.size(); count++) {
			// The key listener sits on each combo box's editor field, which is the event source.
			if (eSource.equals(comboBoxes[count].getEditor().getEditorComponent())) {
				final char digit = evt.getKeyChar();
				final String capacityString = comboBoxes[count].getEditor().
							getItem().toString().trim();
 				if (digit == KeyEvent.VK_BACK_SPACE ||
               		digit == KeyEvent.VK_TAB ||
               		digit == KeyEvent.VK_SPACE ||
               		digit == 37 ||  // left arrow key code
               		digit == 39 ||  // right arrow key code
               		digit == 226 ||  // keypad left arrow key code
               		digit == 226 ||
               		digit == 'G' || digit == 'B' ||
               		digit == 'g' || digit == 'b') {
					if (digit == 'G' && (capacityString.indexOf("G") != -1  ||
                         capacityString.indexOf("g") != -1) ||
                    	digit == 'g' && (capacityString.indexOf("g") != -1  ||
                         	capacityString.indexOf("G") != -1)) {
                    	evt.consume();
                    	return;
                	}

					if (digit == 'B' && (capacityString.indexOf("B") != -1  ||
                         capacityString.indexOf("b") != -1) ||
                    	digit == 'b' && (capacityString.indexOf("b") != -1  ||
                         	capacityString.indexOf("B") != -1)) {
                    	evt.consume();
                    	return;
                	} 
				} else if (digit < '0' || digit > '9') {
					evt.consume();
					return;
				}

				if (digit != KeyEvent.VK_BACK_SPACE && capacityString.length() > 5) {
					evt.consume();
					return;
				}
			}
		}
	}
  }

  // The combo box action listener.
  class ComboBoxActionListener implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
		if (DebugParam) {
			System.out.println("comboBox action listener");
		}
		// Events raised during initializeBoxComponents are ignored; after that, choosing or
		// committing a value revalidates at once instead of waiting for the next poll.
		if (disableDocumentListener == false) {
			updateButtonState();
		}
    }
  }

  private class DeviceDatabaseChangeHandler implements Runnable {
    public DeviceDatabaseChangeHandler() {
    }

    /**
     * Checks that every segment still has a device with equal path and target ids and status
     * "Healthy". It stops at the first segment without one and shows a warning; in either case the
     * dialog then closes with a false status.
     */
    public void run() {
	  	if (DebugParam) {
			System.out.println("DeviceDatabaseChangeHandler() entered");
	  	}

      final ArrayList deviceList = databaseManager.deviceDatabase.getDeviceList();
      boolean same = false;

      for(int count = 0; count < segmentList.size(); count++) {
        final SegmentDescriptor segment =
          (SegmentDescriptor)(segmentList.get(count));

        same = false;

        // Look for a healthy device with the same path and target ids.
        for(int index = 0; index < deviceList.size(); index++) {
          final DeviceDescriptor device = (DeviceDescriptor)deviceList.get(index);

          // Segment ids are strings parsed to int here, so a non-numeric id throws
          // NumberFormatException.
          if ((Integer.parseInt(segment.pathId) == device.pathId) &&
              (Integer.parseInt(segment.targetId) == device.targetId) &&
              (device.status.equals("Healthy"))) {
            same = true;
            break;
          }
        }

        if (same == false) {
          break;
        }
      }

      if (same == false) {
        JOptionPane.showMessageDialog(ConcatCapacityBox.this,
          "One or more segments previously selected no longer exist.\n" +
          "Please, make a new selection.",
          "Warning",
          JOptionPane.WARNING_MESSAGE);
      }

      // Close this dialog.
      parent.setReturnStatus(false);
      closeDialog();
    }
  }
}

/*
 * Lets the user choose which columns a table shows, and in what order, using two lists: hidden
 * fields kept in sorted order and displayed fields kept in table order. The modal constructor
 * fills both lists from the table and its model, takes a snapshot of the displayed list, then
 * blocks in setVisible until the dialog closes. Buttons, double-clicks and drags move names
 * between or within the lists through addItem, removeItem and the drag listener, and each change
 * calls updateApplyButton, which compares the displayed list with the snapshot. OK and Apply send
 * the displayed names to the table's changeColumns and renew the snapshot, while Cancel and
 * closing the window discard the edits.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class FieldsBox extends JDialog
  {
    private KTable table;
    private DefaultListModel availableFieldListModel, displayedFieldListModel;
    private JList availableFieldList, displayedFieldList;
    private JButton addButton, removeButton, applyButton;

    /**
     * Snapshot of the displayed names, taken when the dialog opens and again after each apply;
     * parametersChanged compares the current list against it.
     */
    private Object [] originalValue;

    /* Row of the displayed field list where a drag started */
    private int startDragRow;

    public FieldsBox (JFrame parent, KTable t, KTableModel ktm)
      {
        // The dialog is modal, so the setVisible call at the end of this constructor does not
        // return until the dialog is disposed.
        super (parent, "Fields", true);
        table = t;

        /* Make dialog box */
        JPanel listPanel = new JPanel ();

        GridBagLayout gridBagLayout = new GridBagLayout ();
        GridBagConstraints constraints = new GridBagConstraints ();
        // One constraints object is reused for every component, so the fill and anchor set here
        // hold for all of them, and each setConstraints call overwrites position, insets, height,
        // padding and weight before the layout takes its copy.
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        
        listPanel.setLayout (gridBagLayout);

        /* Fill list panel */
        /* Make available labels */
        JLabel list_label = new JLabel ("Available Fields:");
        // Column 0, row 0, with insets of top 8, left 14, bottom 4 and right 8, one row high, with
        // no extra padding or weight.
        setConstraints (constraints, 0, 0, 8, 14, 4, 8, 1, 0, 0);
        
        gridBagLayout.setConstraints (list_label, constraints);
        
        listPanel.add (list_label);

        
        /* Make "available field" panel */
        availableFieldListModel = new DefaultListModel ();
        // Only model columns that the table is not already showing go into this list.
        getAvailableFields (availableFieldListModel, t, ktm);
        availableFieldList = new JList (availableFieldListModel);
        availableFieldList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        // Preselecting the first row means addItem has a selected index to remove from as soon as
        // the dialog opens.
        availableFieldList.setSelectedIndex (0);
        availableFieldList.setVisibleRowCount (9);
        availableFieldList.addMouseListener(new AvailableFieldListMouseListener (this));

        JScrollPane availableFieldPane = new JScrollPane(availableFieldList);
        // The list spans ten grid rows, so the Add and Remove buttons in column 1, rows 1 and 2,
        // sit beside its top, and an ipadx of 50 widens it past its preferred width.
        setConstraints (constraints, 0, 1, 0, 12, 4, 8, 10, 50, 0);
        
        gridBagLayout.setConstraints (availableFieldPane, constraints);

        // Rows are 80 wide and the height follows the items, so added ones can be scrolled to.
        availableFieldList.setFixedCellWidth (80);
        
        listPanel.add(availableFieldPane);
        
        /* Make add button  */
        addButton = new JButton ("Add");
        addButton.addActionListener (new AddButtonListener ());
        
        setConstraints (constraints, 1, 1, 0, 4, 0, 0, 1, 0, 0);
        
        gridBagLayout.setConstraints (addButton, constraints);
        listPanel.add (addButton);

        /* Make remove button  */
        removeButton = new JButton ("Remove");
        removeButton.addActionListener (new RemoveButtonListener ());

        /* Increase the size of remove button so width
           of add button and remove button is the same */ 
        Insets i = removeButton.getMargin();
        // Widening the side margins to 8 makes Remove slightly wider; this must happen before the
        // next line copies its preferred size to Add.
        i.left = 8;
        i.right = 8;
        removeButton.setMargin (i);
        
        setConstraints (constraints, 1, 2, 12, 4, 8, 0, 1, 0, 0);
        
        gridBagLayout.setConstraints (removeButton, constraints);
        listPanel.add (removeButton);

        // Runs after the margin change and after both buttons are built, so Add takes Remove's
        // final size and the two buttons line up.
        addButton.setPreferredSize (removeButton.getPreferredSize ());
        
        list_label = new JLabel ("Displayed Fields:");
        setConstraints (constraints, 2, 0, 8, 12, 4, 8, 1, 0, 0);
        
        gridBagLayout.setConstraints (list_label, constraints);
        
        listPanel.add (list_label);
        
        /* Make "displayed field" panel */
        displayedFieldListModel = new DefaultListModel ();
        getDisplayedFields (displayedFieldListModel, t, ktm);
        // The snapshot is taken before any edit, so Apply starts disabled and turns on only after
        // a real change.
        originalValue = displayedFieldListModel.toArray ();
        displayedFieldList = new JList (displayedFieldListModel);
        displayedFieldList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        displayedFieldList.setSelectedIndex (0);
        displayedFieldList.setVisibleRowCount (9);
        displayedFieldList.addMouseListener (new DisplayedFieldListMouseListener (this));
        // The mouse listener records the row where a press starts, and this motion listener uses
        // that row to move the entry as the mouse drags.
        displayedFieldList.addMouseMotionListener (new DisplayedFieldMouseMotionListener ());
        
        displayedFieldList.setFixedCellWidth (80);
        
        JScrollPane displayedFieldPane = new JScrollPane(displayedFieldList);
        // Column 2 mirrors the available list, with ten rows and 50 pixels of padding, but a wider
        // right inset of 12.
        setConstraints (constraints, 2, 1, 0, 12, 2, 12, 10, 50, 0);
        
        gridBagLayout.setConstraints (displayedFieldPane, constraints);

        listPanel.add(displayedFieldPane);
        
        JPanel buttonPanel = buildButtonPanel ();
        
        /* Expand dialog box */
        getContentPane().add(listPanel, BorderLayout.CENTER);        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        addWindowListener(
          new WindowAdapter()
          {
            public void windowClosing(WindowEvent e) {
              // Closing from the title bar disposes the dialog without applying anything, the same
              // as Cancel.
              dispose();
            }
          }
                         );

        // pack must run first so that getSize below reports the laid-out size used for centering.
        pack();
        
        /* Compute the screen size and window size */
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int w = getSize().width;
        int h = getSize().height;
        // Centers the dialog on screen; for example, a 400 by 300 dialog on a 1920 by 1080 screen
        // gets x = 760 and y = 390.
        int x = (dim.width-w)/2;
        int y = (dim.height-h)/2 ;
        
        setBounds(x,y,w,h);        
        setResizable(false);
        setVisible (true);
      }
    
    /**
     * Moves the selected available field into the displayed list just after the displayed
     * selection, then keeps both lists' selections and button states consistent.
     */
    void addItem ()
      {
        if (availableFieldListModel.getSize() == 0)
          return;
        
        int removeIndex = availableFieldList.getSelectedIndex ();

        /* Remove element from available field list */
        String item = (String) availableFieldListModel.elementAt (removeIndex);
        availableFieldListModel.remove (removeIndex);

        /* Reset Selection */
        if (availableFieldListModel.getSize() > 0)
          {
            // When the last entry was removed, selection steps back one; for example, removing
            // index 2 from three entries leaves two, so index 1 is selected.
            if (removeIndex == availableFieldListModel.getSize())
              availableFieldList.setSelectedIndex (removeIndex-1);
            else
              availableFieldList.setSelectedIndex (removeIndex);
          }

        /* Insert in the Displayed Field panel */
        int addIndex = displayedFieldList.getSelectedIndex() + 1;
        
        // With no displayed selection, getSelectedIndex returns -1, so the field goes to the top;
        // selecting the inserted field makes the next add land right after it.
        displayedFieldListModel.insertElementAt (item, addIndex);
        displayedFieldList.setSelectedIndex (addIndex);

        /* Enable remove button if necessary */
        if (displayedFieldListModel.getSize () >= 1)
          removeButton.setEnabled (true);
        
        /* Disable add button if necessary */
        if (availableFieldListModel.getSize() == 0)
          addButton.setEnabled (false);

        // Apply becomes enabled only if the displayed list now differs from the snapshot.
        updateApplyButton ();
      }        
    
    private JPanel buildButtonPanel ()
      {
        /* Build the panel holding the dialog buttons */
        ButtonPanel buttonPanel = new ButtonPanel ();
            
        /* Create the buttons displayed on the dialog */
        JButton okButton = new JButton ("OK");
        applyButton = new JButton ("Apply");
        JButton cancelButton = new JButton ("Cancel");
        
        // Alt+O, Alt+A and Alt+C trigger OK, Apply and Cancel from the keyboard.
        okButton.setMnemonic (KeyEvent.VK_O);
        applyButton.setMnemonic (KeyEvent.VK_A);
        cancelButton.setMnemonic (KeyEvent.VK_C);

        /* Add the action listeners to the buttons */
        okButton.addActionListener(new OkButtonListener ());
        applyButton.addActionListener(new ApplyButtonListener ());
        cancelButton.addActionListener(new CanelButtonListener ());
        
        /* Add the buttons to the panel */
        buttonPanel.add (okButton);
        buttonPanel.add (applyButton);
        buttonPanel.add (cancelButton);

        // Nothing has changed yet when the panel is built, so Apply starts disabled until
        // updateApplyButton enables it.
        applyButton.setEnabled (false);
        return buttonPanel;
      }

    class CanelButtonListener implements ActionListener 
      {
        public void actionPerformed (ActionEvent e) 
          {
            dispose();            
          }
      }

    
    class OkButtonListener implements ActionListener 
      {
        public void actionPerformed (ActionEvent e)
          {
            // OK pushes columns to the table only when the list differs from the snapshot, so an
            // unchanged dialog closes without touching the table.
            if (parametersChanged ())
              {
                originalValue = displayedFieldListModel.toArray ();
                table.changeColumns (originalValue);
                updateApplyButton ();                
              }
            dispose();
          }
      }

    class ApplyButtonListener implements ActionListener 
      {
        public void actionPerformed (ActionEvent e)
          {
            // Renewing the snapshot before updateApplyButton makes the list match the snapshot,
            // which disables Apply until the next edit.
            originalValue = displayedFieldListModel.toArray ();
            table.changeColumns (originalValue);
            updateApplyButton ();
          }
      }

    /** Get the fields which are not displayed, in sorted order */
    private void getAvailableFields (DefaultListModel availableFieldListModel, JTable t, AbstractTableModel ktm)
      {
        // Each model column not found among the table's columns is inserted into the available
        // list at its sorted position.
        for (int i=0; i<ktm.getColumnCount(); i++)
          {
            String name = ktm.getColumnName(i);

            /* Check if it is already displayed in the table */
            boolean used = false;
            for (int j=0; j<t.getColumnCount(); j++)
              {
                // Names match without regard to case, so "Name" in the model counts as displayed
                // if the table shows "NAME".
                if (name.equalsIgnoreCase (t.getColumnName(j)))
                  {
                    used = true;
                    break; 
                  }
              }
            
            /* If not used then put it in */
            if (used == false)
              {
                int k;
                // Finds the first entry that sorts after the name; for example, inserting "Name"
                // into ["Age", "Size"] stops at k = 1. Equal names never break the loop, so a
                // duplicate goes after existing copies.
                for (k=0; k<availableFieldListModel.getSize(); k++)
                  {
                    if (name.compareTo( (String) availableFieldListModel.elementAt (k)) < 0)
                      break;
                  }
                availableFieldListModel.insertElementAt (name, k);
              }
          }
      }
    
    private void getDisplayedFields (DefaultListModel displayedFieldListModel, JTable t, AbstractTableModel ktm)
      {

        // Displayed fields are listed in the table's current column order, not sorted.
        for (int i=0; i< t.getColumnCount (); i++)
          {
            String name = t.getColumnName (i);
            
            displayedFieldListModel.addElement (name);
          }
      }

    /** Check if the parameters changed */
    private boolean parametersChanged ()
      {
        // Reports a change when the lengths differ or any position holds a different name,
        // ignoring case, so reordering by drag also counts as a change.
        Object [] newValue = displayedFieldListModel.toArray ();
        
        if (originalValue.length == newValue.length)
          {
            for (int i=0; i<originalValue.length; i++)
              {
                String oldf = (String) originalValue[i];
                String newf = (String) newValue[i];
                
                // Only the old name is trimmed before the comparison; the new name is compared as
                // it stands.
                if (!oldf.trim().equalsIgnoreCase(newf))
                  return true;
              }
            
            return false;
          }
        else
          return true;
      }
    
    /**
     * Moves the selected displayed field back into the available list at its sorted place, then
     * adjusts selections and buttons.
     */
    void removeItem ()
      {
        if (displayedFieldListModel.getSize() == 0)
          return;
        
        int removeIndex = displayedFieldList.getSelectedIndex ();

        /* Remove element from displayed field list */
        String item = (String) displayedFieldListModel.elementAt (removeIndex);
        displayedFieldListModel.remove (removeIndex);

        /* Reset Selection */
        if (displayedFieldListModel.getSize() == 1)
          {
            // With one displayed field left, Remove is disabled and that field is selected.
            removeButton.setEnabled (false);
            displayedFieldList.setSelectedIndex (0);
          }
        else
          {
            // Selection stays at the same index, or steps back one if the removed entry was last.
            if (removeIndex == displayedFieldListModel.getSize())
              displayedFieldList.setSelectedIndex (removeIndex-1);
            else
              displayedFieldList.setSelectedIndex (removeIndex);
          }

        /* Insert in the Available Field panel */
        int addIndex;
        // Uses the same sorted insertion as getAvailableFields, so the available list stays in
        // compareTo order.
        for (addIndex=0; addIndex<availableFieldListModel.getSize(); addIndex++)
          {
            if (item.compareTo((String) availableFieldListModel.elementAt(addIndex)) < 0)
              break;
          }
        
        availableFieldListModel.insertElementAt (item, addIndex);

        /* Enable add button */
        if (availableFieldListModel.getSize() == 1)
          {
            // A size of one means the list was empty before this field came back, when addItem had
            // disabled Add, so Add is enabled again and the field is selected.
            addButton.setEnabled (true);
            availableFieldList.setSelectedIndex (0);
          }

        updateApplyButton ();
      }

    /** Set constraints for GridBagLayout */
    private void setConstraints (GridBagConstraints constraints,
                                 int x,
                                 int y,
                                 int t,
                                 int l,
                                 int b,
                                 int r,
                                 int height,
                                 int ipadd_x,                    
                                 int weight_x)
      {
        // Grid position, the four insets, row span, horizontal padding and horizontal weight are
        // set; fill and anchor are left as the caller set them.
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.insets.top = t;
        constraints.insets.left = l;
        constraints.insets.bottom = b;
        constraints.insets.right = r;
        constraints.gridheight = height;
        constraints.ipadx = ipadd_x;
        constraints.weightx = weight_x;
      }

    /* Enable or disable apply button */
    private void updateApplyButton ()
      {
        // Apply stays disabled when the displayed list is empty, even if it differs from the
        // snapshot.
        if (parametersChanged() && displayedFieldListModel.getSize() > 0)
          applyButton.setEnabled (true);
        else
          applyButton.setEnabled (false);
      }
    
    /**
     * Reorders the displayed list by dragging: each time the selected row moves away from the
     * start row, the dragged entry is moved to it.
     */
    public class DisplayedFieldMouseMotionListener implements MouseMotionListener
      {
        public void mouseMoved (MouseEvent e) 
          {
          }
        
        public void mouseDragged (MouseEvent e) 
          {
            // While the mouse drags, the list moves its own selection to the row under the
            // pointer, which gives the drag's target row.
            int row = displayedFieldList.getSelectedIndex ();

            if (row != startDragRow)
              {
                // Dragging from row 1 to row 3 moves the entry 1 to 2, then 2 to 3, with
                // startDragRow following it each step.
                String item = (String) displayedFieldListModel.remove (startDragRow);
                displayedFieldListModel.insertElementAt (item, row);
                startDragRow = row;
                updateApplyButton ();
              }
          }

      }

    /**
     * A nested static class holding its dialog, so it can read the dialog's private lists and call
     * removeItem.
     */
    static class DisplayedFieldListMouseListener extends MouseAdapter
      {
        private final FieldsBox owner;
          
        DisplayedFieldListMouseListener (FieldsBox fb)
          {
            owner = fb;;
          }
          
        public void mouseClicked (MouseEvent e) 
          { 
            if (e.getClickCount() == 2) 
              {
                // The first click of a double-click has already selected the row under the mouse,
                // so removeItem acts on the clicked field.
                Point p = owner.displayedFieldList.indexToLocation (owner.displayedFieldListModel.getSize()-1);
                FontMetrics fm = owner.displayedFieldList.getFontMetrics (owner.displayedFieldList.getFont());
                
                // Only a double-click above the bottom of the last row removes; clicks in the
                // empty area below the items, or in an empty list, are ignored. This assumes rows
                // are one font height tall.
                if (p != null && e.getY() < p.y + fm.getHeight())
                  owner.removeItem ();
              }
          }
          
        public void mousePressed (MouseEvent e) 
          { 
            // A press comes before any drag events, so the drag starts from the row selected here.
            owner.startDragRow = owner.displayedFieldList.getSelectedIndex();
          }
      }
    
    /**
     * The available-list counterpart of the displayed-list listener; a double-click on a field
     * adds it via addItem.
     */
    static class AvailableFieldListMouseListener extends MouseAdapter
      {
        private final FieldsBox owner;
          
        AvailableFieldListMouseListener (FieldsBox fb)
          {
            owner = fb;;
          }
          
        public void mouseClicked (MouseEvent e) 
          { 
            if (e.getClickCount() == 2) 
              {
                Point p = owner.availableFieldList.indexToLocation (owner.availableFieldListModel.getSize()-1);
                FontMetrics fm = owner.availableFieldList.getFontMetrics (owner.availableFieldList.getFont());
                
                // Same rule as the displayed list: a double-click in the blank space below the
                // last item, or in an empty list, adds nothing.
                if (p != null && e.getY() < p.y + fm.getHeight())
                  owner.addItem ();
              }
          }
      }
    
    

    class RemoveButtonListener implements ActionListener 
      {
        public void actionPerformed (ActionEvent e) 
          {
            // Follows the same path as a double-click in the displayed list.
            removeItem ();
          }
      }

    
    class AddButtonListener implements ActionListener 
      {
        public void actionPerformed (ActionEvent e) 
          {
            addItem ();
          }
      }
    
  }

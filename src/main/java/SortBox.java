/*
 * Shows a modal sort dialog with one row per incoming sort descriptor, each row a field combo box
 * plus an Ascending/Descending radio pair, and reports the chosen keys back to its owner. The
 * constructor builds every row through buildSortPanel, which stores that row's widgets in the
 * shared arrays by row index, then adds the OK/Cancel panel and shows the dialog. The OK handler
 * later reads those same arrays to build fresh SortDescriptor objects for
 * SortInterface.setSortDescriptors, while Cancel and window closing only dispose.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

public class SortBox extends JDialog {
    /**
     * Per-row radio buttons, indexed like sortBox; filled by buildSortPanel and read by the OK
     * handler.
     */
    JRadioButton[] ascendingButton;
    JRadioButton[] descendingButton;
    SortInterface parent;
    /**
     * One combo box per sort row, where the row index matches the index into the descriptors
     * passed to the constructor; the array has three slots.
     */
    JComboBox[] sortBox = new JComboBox[3];

    /**
     * Number of sort rows, taken from the descriptor array length; both the panel loop and the OK
     * handler iterate this many rows.
     */
    int sortItems;

    /**
     * <p>The SortBox constructor.</p>
     *
     * @param parent the SortInterface parent.
     */
    public SortBox(SortInterface parent, 
                   String[] fieldNames,
                   SortDescriptor[] sortDescriptors) {
        // The owner must really be a JFrame because of the cast, and the true flag makes the
        // dialog modal.
        super((JFrame)parent, "Sort", true);

        sortItems = sortDescriptors.length;
        ascendingButton = new JRadioButton[3];
        descendingButton = new JRadioButton[3];
        this.parent = parent;
        
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        // Row 0 gets the "Sort items by" title and later rows get "Then by"; an empty descriptor
        // array throws here at index 0.
        mainPanel.add(buildSortPanel(0, fieldNames, sortDescriptors[0], "Sort items by"));

        for (int index = 1; index < sortItems; index++) {
            // A 4-pixel vertical gap separates consecutive row panels.
            mainPanel.add(Box.createRigidArea(new Dimension(0, 4)));
            mainPanel.add(buildSortPanel(index, fieldNames, sortDescriptors[index], "Then by"));
        }

        mainPanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 0, 12));

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    dispose();
                }
            });

        // pack() has to run before the centering code, since the size read below comes from the
        // packed layout.
        pack();
    
        // Put the dialog in the middle of the screen.
        
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int w = getSize().width;
        int h = getSize().height;
        // Example: a 1280x1024 screen and a 400x300 dialog give x = 440 and y = 362.
        int x = (dim.width - w) / 2;
        int y = (dim.height - h) / 2;
        setBounds(x, y, w, h);
        setResizable(false);
        // Because the dialog is modal, this call blocks until the dialog is disposed, so the
        // constructor returns only after OK, Cancel or a window close.
        setVisible(true);
    }
    
    /**
     * <p>The buildButtonPanel() method is used to create the panel
     * containing the OK and Cancel buttons.</p>
     *
     * @return the panel containing the OK and Cancel buttons.
     */
    private JPanel buildButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        JButton okButton = new JButton("OK");
        JButton cancel = new JButton("Cancel");

        okButton.setMnemonic(KeyEvent.VK_O);
        cancel.setMnemonic(KeyEvent.VK_C);

        okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A new array is built on each press instead of editing the passed-in
                    // descriptors; row i takes the combo's selected index as its field and maps
                    // the radio state to ASCENDING or DESCENDING.
                    SortDescriptor[] sorters = new SortDescriptor[sortItems];
                    
                    for (int item = 0; item < sortItems; item++) {
                        sorters[item] = new SortDescriptor
                            (sortBox[item].getSelectedIndex(), 
                             ascendingButton[item].isSelected() ?
                             SortDescriptor.ASCENDING : 
                             SortDescriptor.DESCENDING);
                    }
                    
                    // This is the only path that hands descriptors to the owner; Cancel and the
                    // window close never call it.
                    parent.setSortDescriptors(sorters);
                    dispose();
                }
            });

        cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });

        // Horizontal glue pushes both buttons to the right edge.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(okButton);

        // Under any system look and feel other than Motif, a 10-pixel gap separates OK and Cancel
        // and the panel gets a 12/12/12/14 border; under Motif the buttons sit together and the
        // border shrinks to 6/6/6/7.
        if (!UIManager.getSystemLookAndFeelClassName().equals
            ("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {

            buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        }

        buttonPanel.add(cancel);

        if (!UIManager.getSystemLookAndFeelClassName().equals
            ("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {

            buttonPanel.setBorder
                (BorderFactory.createEmptyBorder(12, 12, 12, 14));
        }
        else {
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 7));
        }

        return buttonPanel;
    }

    /**
     * <p>The buildSortPanel() method is used to create a panel
     * that contains the ability to sort by a field.</p>
     *
     * @return the panel containing the sorting specifics.
     */
    private JPanel buildSortPanel(int index, 
                                  String[] fieldNames, 
                                  SortDescriptor sortDescriptor, 
                                  String title) {

        // Each row's combo lists all field names, so the descriptor's field value is an index into
        // fieldNames and must lie within it for setSelectedIndex.
        sortBox[index] = new JComboBox(fieldNames);
        Dimension boxDimension  = sortBox[index].getPreferredSize();

        // Widens the combo by 40 percent of its preferred width, truncated to int; for example 100
        // pixels becomes 140.
        boxDimension.width = (int)((double)boxDimension.width * 1.4);

        sortBox[index].setPreferredSize(boxDimension);
        sortBox[index].setSelectedIndex(sortDescriptor.field);

        JPanel listPanel = new JPanel();
        
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        listPanel.add(sortBox[index]);
        listPanel.add(Box.createRigidArea(new Dimension(0, 8)));

        ascendingButton[index] = new JRadioButton("Ascending");
        descendingButton[index] = new JRadioButton("Descending");

        // Any direction value other than ASCENDING selects Descending.
        if (sortDescriptor.direction == SortDescriptor.ASCENDING) {
            ascendingButton[index].setSelected(true);
            descendingButton[index].setSelected(false);
        }
        else {
            ascendingButton[index].setSelected(false);
            descendingButton[index].setSelected(true);
        }

        // The group makes the two radio buttons mutually exclusive, so the OK handler can read
        // isSelected on the ascending button alone.
        ButtonGroup group = new ButtonGroup();

        group.add(ascendingButton[index]);
        group.add(descendingButton[index]);

        Dimension buttonDimension  = 
            ascendingButton[index].getPreferredSize();

        // Heights are truncated after scaling: a preferred height of 23 becomes 16 for Ascending
        // and 29 for Descending.
        buttonDimension.height = (int)((double)buttonDimension.height * 0.7);
        ascendingButton[index].setPreferredSize(buttonDimension);
                    
        buttonDimension  = descendingButton[index].getPreferredSize();
        buttonDimension.height = (int)((double)buttonDimension.height * 1.3);
        descendingButton[index].setPreferredSize(buttonDimension);

        JPanel checkPanel = new JPanel();

        checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));
        checkPanel.add(ascendingButton[index]);
        checkPanel.add(descendingButton[index]);

        JPanel sortPanel = new JPanel();

        sortPanel.setLayout(new BoxLayout(sortPanel, BoxLayout.X_AXIS));
        // Row layout from left to right: 14-pixel gap, combo column, 14-pixel gap, radio column,
        // 4-pixel gap, all inside an etched border titled by the caller.
        sortPanel.add(Box.createRigidArea(new Dimension(14, 0)));
        sortPanel.add(listPanel);
        sortPanel.add(Box.createRigidArea(new Dimension(14, 0)));
        sortPanel.add(checkPanel);
        sortPanel.add(Box.createRigidArea(new Dimension(4, 0)));
        sortPanel.setBorder(BorderFactory.createTitledBorder
                            (BorderFactory.createEtchedBorder(), title));

        return sortPanel;
    }
}

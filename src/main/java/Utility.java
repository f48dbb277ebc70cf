import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This class contains utility specific methods which are used by various modules
 */

public class Utility implements GlobalConstants {

    /**
     * Adds the specified component to the layout, using the specified constraints object
     *
     * @param c           the component to be added
     * @param panel       panel to add the component to
     * @param gridBag     grid bag layout manager
     * @param constraints the constraints to be respected
     * @param x           grid x-axis of the constraints
     * @param y           grid y-axis of the constraints
     * @param top         top inset
     * @param bottom      bottom inset
     * @param left        left inset
     * @param right       right inset
     * @param weightx     weightx of the constraints
     */
    public static void addComponent(Component c, JPanel panel, GridBagLayout gridBag,
                                    GridBagConstraints constraints,
                                    int x, int y, int top, int bottom, int left, int right, double weightx) {
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.insets.top = top;
        constraints.insets.bottom = bottom;
        constraints.insets.left = left;
        constraints.insets.right = right;
        constraints.weightx = weightx;
        gridBag.setConstraints(c, constraints);
        panel.add(c);
    }

    /**
     * Converts a block into bytes of long, kilobyte, megabyte, gigabyte and terabyte.
     *
     * @param blocks the block representation of disk space
     * @return retVal bytes representation of disk space
     */
    public static String blocksToBytes(long blocks) {
        String retVal;
        // Thresholds assume 512-byte blocks, so 2 blocks make 1 KB, 2048 blocks 1 MB, 2097152
        // blocks 1 GB and 2147483648 blocks 1 TB.
        if (blocks >= 2147483648L) { // terabytes
            // Each branch divides by the block count of one unit, keeps two decimals by truncating
            // rather than rounding, and labels the result; 3145728 blocks gives 1.5 GB, since
            // 3145728 / 2097152 = 1.5.
            retVal = "" + ((long) (100 * (blocks / (Float.parseFloat("2147483648")))) / 100F) + " TB";
        } else if (blocks >= 2097152) { // gigabytes
            retVal = "" + ((long) (100 * (blocks / (Float.parseFloat("2097152")))) / 100F) + " GB";
        } else if (blocks >= 2048) { // megabytes
            retVal = "" + ((long) (100 * (blocks / (Float.parseFloat("2048")))) / 100F) + " MB";
        } else if (blocks >= 2) { // kilobytes
            retVal = "" + ((long) (100 * (blocks / (Float.parseFloat("2")))) / 100F) + " KB";
        } else { // bytes, 512 per block
            // Only 0 or 1 block (or a negative count) reaches here, so the result is 0 B, 512 B,
            // or a negative byte figure.
            retVal = "" + (blocks * 512) + " B";
        }
        return retVal;
    }

    /**
     * Builds address panel
     *
     * @param boxName          sets label for the panel
     * @param addressTextField text fields that will be the part of address panel
     * @return panel constructed panel
     */
    public static JPanel buildIpAddressPanel(String boxName, JTextField[] addressTextField) {
        JPanel panel = new JPanel();
        GridBagLayout gridBag = new GridBagLayout();
        panel.setLayout(gridBag);
        GridBagConstraints constrains = new GridBagConstraints();
        constrains.anchor = GridBagConstraints.WEST;
        constrains.fill = GridBagConstraints.HORIZONTAL;
        for (int counter = 0; counter < addressTextField.length; counter++) {
            // Fields sit side by side in row 0, one column each, with equal insets and zero
            // weight.
            addComponent(addressTextField[counter], panel, gridBag, constrains, counter, 0, 1, 9, 10, 10, 0);
        }
        panel.setBorder(BorderFactory.createTitledBorder
                (BorderFactory.createEtchedBorder(), boxName));
        return panel;
    }

    /**
     * Builds radio button panel
     *
     * @param borderText         sets label for the panel
     * @param buttonArray        radio buttons
     * @param buttonTextArray    text for buttons
     * @param actionListener     button listener
     * @param defaultButtonIndex default button index, or -1 for none
     * @return panel constructed panel
     */
    public static JPanel buildRadioButtonPanel(String borderText, JRadioButton[] buttonArray,
                                               String[] buttonTextArray, ActionListener actionListener, int
                                                       defaultButtonIndex) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder
                (BorderFactory.createEtchedBorder(), borderText));
        // A 14-pixel rigid gap is placed first, above the buttons in this vertical layout.
        panel.add(Box.createRigidArea(new Dimension(14, 0)));

        ButtonGroup buttonGroup = new ButtonGroup();

        for (int counter = 0; counter < buttonArray.length; counter++) {
            // The array is filled here, replacing any buttons it held before; buttonTextArray must
            // be at least as long as buttonArray.
            buttonArray[counter] = new JRadioButton(buttonTextArray[counter]);
            buttonGroup.add(buttonArray[counter]);
            panel.add(buttonArray[counter]);
            if (actionListener != null) {
                buttonArray[counter].addActionListener(actionListener);
            }
        }
        // Any index other than -1 must fall inside the array, or an ArrayIndexOutOfBoundsException
        // is thrown.
        if (defaultButtonIndex != -1) {
            buttonArray[defaultButtonIndex].setSelected(true);
        }
        return panel;
    }

    /**
     * Converts long to kilobyte, megabyte or gigabyte.
     *
     * @param longByteCount long representation of disk space
     * @return String bytes representation of disk space
     */
    public static String byteCountLongToString(long longByteCount) {
        String stringByteCount;
        if (longByteCount >= 1073741824L) { //Giga
            // One decimal is kept by truncation, so 1610612736 bytes gives 1.5 GB and 1073741823
            // bytes gives 1023.9 MB rather than 1.0 GB.
            stringByteCount = "" + ((long) (10 * (longByteCount / (Float.parseFloat("1073741824")))) / 10F) + " GB";
        } else if (longByteCount >= 1048576L) { //Mega
            stringByteCount = "" + ((long) (10 * (longByteCount / (Float.parseFloat("1048576")))) / 10F) + " MB";
        } else if (longByteCount >= 1024) { //kb
            stringByteCount = "" + ((long) (10 * (longByteCount / (Float.parseFloat("1024")))) / 10F) + " KB";
        } else {
            // Counts under 1024, including zero and negatives, are shown as raw bytes.
            stringByteCount = "" + longByteCount + " B";
        }
        return stringByteCount;
    }

    /**
     * Sets frame in the center of current resolution
     *
     * @param aFrame JFrame object that has to be centered
     * @param h      height
     * @param w      width
     */
    public static void centerFrame(JFrame aFrame, int h, int w) {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // The requested size is capped at 70% of the screen in each direction before centering, so
        // a 2000-wide request on a 1920-wide screen becomes 1344 wide at x = 288.
        if (w > (int) (dim.width * 0.7)) {
            w = (int) (dim.width * 0.7);
        }
        if (h > (int) (dim.height * 0.7)) {
            h = (int) (dim.height * 0.7);
        }
        aFrame.setBounds((dim.width - w) / 2, (dim.height - h) / 2, w, h);
    }

    /**
     * Converts seconds to day, hour, minutes and seconds
     *
     * @param allSeconds seconds to convert
     * @return formatString converted seconds
     */
    public static String covertSecondsToHourMinuteSecond(int allSeconds) {
        int seconds = allSeconds % 60;
        // Each field is taken modulo the next larger unit, so 90061 seconds gives 1 day, 01 hour,
        // 01 minute and 01 second.
        int minutes = allSeconds % 3600 / 60;
        int hours = allSeconds % 86400 / 3600;
        int days = allSeconds / 86400;
        String formatString;
        DecimalFormat formatter = new DecimalFormat("00");
        // The day field is printed only when nonzero, so the result has three fields under one day
        // and four from then on; a value of 100 days or more prints three digits.
        if (days == 0) {
            formatString = "" + formatter.format(hours) + ":" + formatter.format(minutes) + ":" + formatter.format(seconds);
        } else {
            formatString = "" + formatter.format(days) + ":" + formatter.format(hours) + ":" + formatter.format(minutes) + ":" + formatter.format(seconds);
        }
        return formatString;
    }

    /**
     * Displays popup menu at user's request
     *
     * @param parent         parent component
     * @param popUpComponent popup object
     * @param e              mouse event
     */
    public static void displayPopupMenu(Component parent, JPopupMenu popUpComponent, MouseEvent e) {
        Dimension DlgSize = popUpComponent.getPreferredSize();
        Dimension FrmSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Get location of the parent component
        Point loc = parent.getLocationOnScreen();
        // Event coordinates are relative to the source component, so the parent's screen origin is
        // added to test the popup against screen edges.
        int x = e.getX() + loc.x;
        int y = e.getY() + loc.y;
        // Adjust coordinates if the Popup appears to close to the
        // screen's bottom or right!
        if (DlgSize.width + x > FrmSize.width) {
            // Overflow on the right pins the popup to the screen's right edge, less an 8-pixel
            // margin.
            x = FrmSize.width - DlgSize.width - 8;
        }
        if (DlgSize.height + y > FrmSize.height) {
            // Overflow at the bottom flips the popup above the click point instead of clamping it.
            y -= DlgSize.height;
        }
        // Coordinates are converted back to be relative to the parent, yet are passed with the
        // event's component as invoker, so both must share one origin for the popup to land where
        // it was computed.
        popUpComponent.show(e.getComponent(), x - loc.x, y - loc.y);
    }

    /**
     * Recursively enables or disables all components of a container.
     *
     * @param aContainer Container object
     * @param flag       enable flag
     */
    public static void enableContainer(Container aContainer, boolean flag) {
        Component[] component = aContainer.getComponents();
        for (int i = 0; i < component.length; i++) {
            // Each child is set before its own children are visited, and the recursion reaches
            // every nested level.
            component[i].setEnabled(flag);
            if (component[i] instanceof Container) {
                enableContainer((Container) component[i], flag);
            }
        }
    }

    /**
     * Computes bounds that place a component in the center of current resolution
     *
     * @param frame the component to be placed
     * @return frameBound Rectangle
     */
    public static Rectangle getCenteredBounds(Component frame) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle frameBound = new Rectangle();
        frameBound.width = frame.getWidth();
        frameBound.height = frame.getHeight();
        // Only the position is computed; the width and height are the component's current ones,
        // and a component larger than the screen gets a negative x or y.
        frameBound.x =
                (screenSize.width - frameBound.width) / 2;
        frameBound.y =
                (screenSize.height - frameBound.height) / 2;
        return frameBound;
    }

    public static int maxInt(int a, int b) {
        return (a >= b) ? a : b;
    }

    public static long maxLong(long a, long b) {
        return (a >= b) ? a : b;
    }

    public static int minInt(int a, int b) {
        return (a <= b) ? a : b;
    }

    public static long minLong(long a, long b) {
        return (a <= b) ? a : b;
    }

    /**
     * Sets label's attributes
     *
     * @param component      label to be modified
     * @param size           width added to the label's preferred width
     * @param gridColumn     grid column
     * @param editPossible   weightx of the constraints
     * @param anchor         anchor
     * @param fill           fill
     * @param StatusBarLayout status bar layout
     */
    public static void setLabelAtrributes(JLabel component, int size, int
            gridColumn, int editPossible, int anchor, int fill, GridBagLayout StatusBarLayout) {
        Dimension dimension = component.getPreferredSize();
        // The preferred size is enlarged by 4 pixels in height and by size in width before the
        // label is constrained.
        dimension.height += 4;
        dimension.width += size;

        component.setPreferredSize(dimension);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = gridColumn;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = editPossible;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = anchor;
        gridBagConstraints.fill = fill;

        // The constraints are only registered with the layout; the label is not added to any
        // container here.
        StatusBarLayout.setConstraints(component, gridBagConstraints);
        component.setBorder(
                BorderFactory.createLoweredBevelBorder());
    }

    /**
     * Sets component's attributes
     *
     * @param component label to be modified
     * @param size      width added to the label's preferred width
     * @param gridx     grid column
     * @param weightx   weightx of the constraints
     * @param fill      fill attribute
     * @param layout    panel layout
     */
    public static void setLabelAtrributes(JLabel component, int size, int gridx,
                                          int weightx, int fill, GridBagLayout layout) {

        Dimension dimension = component.getPreferredSize();
        dimension.height += 4;
        dimension.width += size;

        component.setPreferredSize(dimension);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = gridx;
        gbc.gridy = 0;
        gbc.weightx = weightx;
        gbc.ipadx = 10;
        gbc.fill = fill;
        // Only the constraints are set here; the caller must still add the label to the container
        // that uses this layout.
        layout.setConstraints(component, gbc);
        component.setBorder(BorderFactory.createLoweredBevelBorder());
    }

}

/*
 * A three-button Yes/No/Cancel dialog that records which button closed it. Construction lays out
 * the label and buttons through jbInit, packs, and centres the dialog on screen. Each button's
 * adapter class forwards its click to a handler on the dialog, which stores yes, no or cancel in
 * YesNoCancel and disposes the dialog. Callers read the answer afterwards with getYesNoCancel;
 * when built modal, showing the dialog blocks until it is disposed.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DialogYesNo extends JDialog {

  JPanel DialogPanel = new JPanel();
  JLabel DialogLabel = new JLabel();
  GridBagLayout contentPaneLayout = new GridBagLayout();
  GridBagLayout dialogPanelLayout = new GridBagLayout();
  JButton YesButton = new JButton();
  JButton NoButton = new JButton();
  JButton CancelButton = new JButton();
  /**
   * Starts as "no", so a dialog closed without pressing any button reports no.
   */
  String YesNoCancel = "no";

  public DialogYesNo() {
    // No owner, an empty title and not modal.
    this(null, "", false);
  }
  public DialogYesNo(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
      pack();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void CancelButton_actionPerformed(ActionEvent e) {
     YesNoCancel = "cancel";
     dispose();
  }

  void NoButton_actionPerformed(ActionEvent e) {
     YesNoCancel = "no";
     dispose();
  }

  void YesButton_actionPerformed(ActionEvent e) {
     YesNoCancel = "yes";
     dispose();
  }

  public String getYesNoCancel() {
     return YesNoCancel;
  }

  private void jbInit() throws Exception {
    DialogPanel.setLayout(dialogPanelLayout);
    DialogLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    DialogLabel.setRequestFocusEnabled(true);
    DialogLabel.setHorizontalAlignment(SwingConstants.CENTER);
    DialogLabel.setHorizontalTextPosition(SwingConstants.CENTER);
    DialogLabel.setText("?");
    getContentPane().setLayout(contentPaneLayout);
    YesButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    YesButton.setToolTipText("");
    YesButton.setText("Yes");
    YesButton.addActionListener(new DialogYesNo_YesButton_actionAdapter(this));
    NoButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    NoButton.setText("No");
    NoButton.addActionListener(new DialogYesNo_NoButton_actionAdapter(this));
    CancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    CancelButton.setText("Cancel");
    CancelButton.addActionListener(new DialogYesNo_CancelButton_actionAdapter(this));
    // Row 1 holds Yes, No and Cancel in grid columns 0, 1 and 2, each with 16-pixel side insets
    // and 28 by 5 pixels of extra padding; the label above spans all three columns.
    DialogPanel.add(YesButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 16, 0, 16), 28, 5));
    DialogPanel.add(DialogLabel, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 32, 2), 131, 58));
    DialogPanel.add(CancelButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 16, 0, 16), 28, 5));
    DialogPanel.add(NoButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 16, 0, 16), 28, 5));
    // The panel sits centred in the content pane at its preferred size and does not stretch.
    getContentPane().add(DialogPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    //Center the dialog on the screen
    Dimension dim = Toolkit.getDefaultToolkit ().getScreenSize ();
    // The laid-out size; the dialog is not packed yet, so getSize would be zero.
    int w = this.getPreferredSize ().width;
    int h = this.getPreferredSize ().height;
    // Example: a 1920 by 1080 screen and a 300 by 200 dialog put the top-left corner at 810, 440;
    // pack in the constructor then resizes without moving it.
    int x = (dim.width-w)/2;
    int y = (dim.height-h)/2;
    this.setBounds (x, y, w, h);
  }
}

/**
 * Forwards Yes clicks to the dialog's handler; the No and Cancel adapters below do the same for
 * their buttons.
 */
class DialogYesNo_YesButton_actionAdapter implements java.awt.event.ActionListener {
  DialogYesNo adaptee;

  DialogYesNo_YesButton_actionAdapter(DialogYesNo adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.YesButton_actionPerformed(e);
  }
}

class DialogYesNo_NoButton_actionAdapter implements java.awt.event.ActionListener {
  DialogYesNo adaptee;

  DialogYesNo_NoButton_actionAdapter(DialogYesNo adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.NoButton_actionPerformed(e);
  }
}

class DialogYesNo_CancelButton_actionAdapter implements java.awt.event.ActionListener {
  DialogYesNo adaptee;

  DialogYesNo_CancelButton_actionAdapter(DialogYesNo adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.CancelButton_actionPerformed(e);
  }
}

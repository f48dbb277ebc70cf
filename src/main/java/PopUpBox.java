/*
 * Modal notice that a new event was detected, with a single OK button. If another modal window is
 * open, the constructor makes the top one non-modal and this box modal. closeDialog makes the top
 * modal window modal again before disposing the box. A PopBoxPollingThread started in the
 * constructor raises the box to the front every 100 milliseconds. It stops once closeDialog clears
 * popBoxPollingThread, which its loop checks on each pass.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PopUpBox extends KDialog implements GlobalConstants {
    private PopBoxPollingThread popBoxPollingThread;

    public PopUpBox(DatabaseManager databaseManager, String eventString) {
      beginDialogInit(databaseManager, eventString, false);
      if (storageManagementUtility.anyModalWindows()) {
        // Release the current modal window while this box is shown
        ((JDialog) storageManagementUtility.getTopModalWindow()).setModal(
          false);
      }
      setModal(true);
      getContentPane().add(buildPopUpMainPanel(), BorderLayout.CENTER);
      popBoxPollingThread = new PopBoxPollingThread(this);
      popBoxPollingThread.start();
      completeDialogInit(true);
    }

    private JPanel buildButtonPanel() {
      ButtonPanel buttonPanel = new ButtonPanel();
      JButton okButton = new JButton("OK");
      okButton.setMnemonic(KeyEvent.VK_O);
      okButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
          // OK goes through closeDialog, so the polling thread stops and modality is restored.
          closeDialog();
        }
      });
      buttonPanel.add(okButton);
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
      return buttonPanel;
    }

    protected JPanel buildPopUpLabelPanel() {
      JPanel paramsPanel = new JPanel();
      GridBagLayout gridBag = new GridBagLayout();
      paramsPanel.setLayout(gridBag);
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.WEST;
      Utility.addComponent(new JLabel("SATARAID5 detected a new event."),
        paramsPanel, gridBag, constraints, 0, 0, 0, 0,
        8, 8, 0.0);
      // The label panel's preferred height is doubled to leave room around the one-line message;
      // for example, 30 becomes 60.
      Dimension dim = paramsPanel.getPreferredSize();
      dim.height *= 2;
      paramsPanel.setPreferredSize(dim);
      paramsPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
      JPanel compoundPanel = new JPanel();
      compoundPanel.add(paramsPanel);
      return compoundPanel;
    }

    protected JPanel buildPopUpMainPanel() {
      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
      mainPanel.add(buildPopUpLabelPanel());
      mainPanel.add(buildButtonPanel());
      // The empty title leaves just the etched frame inside the outer padding.
      mainPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(12, 8, 12, 8),
        BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
        "")));
      return mainPanel;
    }

    protected void closeDialog(){
      // Clearing the field ends the polling loop at its next check, within about 100 milliseconds.
      popBoxPollingThread = null;
      // Restores whichever window is reported on top when the box closes.
      if (storageManagementUtility.anyModalWindows()) {
        // Restore modality of the top modal window
        ((JDialog) storageManagementUtility.getTopModalWindow()).setModal(
          true);
      }
      dispose();
    }

    // Keeps the box in front until it is closed
    private static class PopBoxPollingThread extends Thread {

      private final PopUpBox popUpBox;

      private PopBoxPollingThread(PopUpBox box) {
        this.popUpBox = box;
      }

      public void run() {
        // Reads the box's field on each pass, and the loop ends once that field is null.
        while (popUpBox.popBoxPollingThread != null) {
          try {
            // Any exception, including an interrupt during sleep, is ignored and the loop goes on.
            Thread.sleep(100);
            popUpBox.toFront();
          }
          catch (Exception e) {}
        }
      }
    }

}

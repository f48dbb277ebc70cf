import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

// DeleteOrphanBOx - An implementation of the delete orphans dialog.
public class DeleteOrphanBox extends
KDialog
{
  // Member Variables (Variable Descriptions).
  String metadataFormat;
  /**
   * These are the columns shown in the orphan table; they are passed as one comma-separated
   * string.
   */
  private String segmentFields = "Path ID,Target ID,Capacity,Starting LBN";
  /**
   * Only segments with the Orphan status are listed.
   */
  private String[] segmentStatuses =
  { "Orphan" };
  private ArrayList spareList;
  private SegmentTable orphanTable;


  // DeleteOrphanBOx
  // Class Initializer
  public DeleteOrphanBox(DatabaseManager databaseManager, String title, String metadataFormat)
  {
    this.metadataFormat = metadataFormat;

    // beginDialogInit must run first, because it supplies the databaseManager that the table panel
    // below uses.
    beginDialogInit(databaseManager, title, true);
    getContentPane().add(buildSegmentTablePanel(), BorderLayout.CENTER);
    getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
    completeDialogInit(true);

  } // End Constructor.


  // buildButtonPanel
  // Build the button panel for the delete orhan dialog.
  private JPanel buildButtonPanel()
  {
    // Build our buttons for this panel.
    ButtonPanel buttonPanel = new ButtonPanel();
    JButton deleteButton = new JButton("Delete");
    JButton cancelButton = new JButton("Cancel");
    deleteButton.setMnemonic(KeyEvent.VK_D);
    cancelButton.setMnemonic(KeyEvent.VK_C);

    // Delete Button Action Listener
    deleteButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        int status = JOptionPane.showConfirmDialog(DeleteOrphanBox.this,
                                                   "Are you sure you want to " +
                                                   "delete specified Orphan(s)?",
                                                   "Delete Orphan Verification",
                                                   JOptionPane.YES_NO_OPTION);

        // 0 equals JOptionPane.YES_OPTION. The dialog closes whether or not the user confirms.
        if (status == 0)
        {
          // Yes was selected. Create and send the request, then
          // refresh.
          sendRequest();
        }
        // The requests are already queued at this point, and their replies are handled after the
        // dialog is gone.
        closeDialog();
      }
    });
    
    // Cancel Button Action Listener
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        closeDialog();
      }
    });
    
    // Add the buttons to the panel and establish a border around the
    // panel.
    buttonPanel.add(deleteButton);
    buttonPanel.add(cancelButton);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));

    return buttonPanel;

  } // End buildButtonPanel.
  
  
  protected JPanel buildSegmentTablePanel()
  {
    // Create a content panel
    JPanel centerPanel = new JPanel();
    centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));

    // Build a table of oprhan segments.
    orphanTable = new SegmentTable(databaseManager,
                                    null, segmentFields, 
                                    segmentStatuses, 
                                    6, metadataFormat);

    // Add the table to the central panel.
    centerPanel.add(new JLabel("Select Orphan(s):"));
    centerPanel.add(Box.createRigidArea(new Dimension(0, 3)));
    centerPanel.add(orphanTable.getScrollPane());
    centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 14, 0, 14));

    return centerPanel;
    
  } // End buildSegmentTablePanel.
  
  
  // closeDialog
  // Close the dialog
  protected void closeDialog()
  {
    // Close the local dialog object.
    orphanTable.dispose();
    dispose();
  }

  
  protected void completeDialogInit(boolean autoCenter)
  {
    // Finish constructing this dialog box.
    pack();
    Rectangle bounds = Utility.getCenteredBounds(this);
    // When the dialog is centered, saved locations are never used. Otherwise each saved value
    // falls back to the centered bounds.
    if (!autoCenter && systemPreferences.getBoolean("RememberLocations", true))
    {
      bounds.width = preferences.getInt("Frame Width", bounds.width);
      bounds.height = preferences.getInt("Frame Height", bounds.height);
      bounds.x = preferences.getInt("Frame X", bounds.x);
      bounds.y = preferences.getInt("Frame Y", bounds.y);
    }
    // Closing from the window frame also disposes the table, the same as the buttons.
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent aWindowEvent)
      {
        closeDialog();
      }
    });
    setBounds(bounds);
    // Being not resizable, the dialog keeps the packed or saved size.
    setResizable(false);
    // For a modal dialog this call blocks until the dialog closes, so the constructor returns only
    // after the dialog is dismissed.
    setVisible(true);
    
  } // End completeDialogInit.
  
  
  // sendRequest - Creates array of oprhan segments from the orphan
  // segment table and the necessary fields from those segments, then
  // sends the requests and waits.
  private void sendRequest()
  {
    // Get the array of selected orphans from the segment table.
    ArrayList orphanList = orphanTable.getSelectedSegments();

    // For each orphan, build and send a delete orphan request.
    for (int i = 0; i < orphanList.size(); i++)
    {
      SegmentDescriptor orphanSegment;
      // Only the device and starting PLBN identify the orphan in the request.
      orphanSegment = (SegmentDescriptor) orphanList.get(i);

      String request;
      request = "<si:Request><si:Type>DeleteOrphan</si:Type><si:OrphanParams>";
      request += "<si:Device>" + orphanSegment.device + "</si:Device>";
      request += "<si:StartingPlbn>" + orphanSegment.startingPlbn + "</si:StartingPlbn>";
      request += "</si:OrphanParams></si:Request>";
      System.out.println(request);

      // Handle the response
      AbstractMessageHandler addRaidGroupMessageListener = new AbstractMessageHandler()
      {
        public void handleMessage(Message message)
        {
          // Refresh the database.
          databaseManager.refresh();
          // One wait is set per request, and each reply clears one.
          storageManagementUtility.clearWait();

          // The refresh is issued before the fault is checked, so the view reloads even when the
          // delete fails.
          XmlData xmlData = new XmlData(message.response);

          // Extract the fault from the message body.
          if (xmlData.getNextElement())
          {
            if (xmlData.element.equals("Fault"))
            {
              FaultDescriptor fault;
              fault = new FaultDescriptor(xmlData.elementValue);
              new ErrorMessageBox(DeleteOrphanBox.this,
                                  "The Requested Operation Failed: " + fault.reason,
                                  "Delete Orphan Error");
            }
          }
        } // End handleMessage
      };

      // The wait is set before sending, so a fast reply cannot clear it before it is set.
      storageManagementUtility.setWait();

      // Send the request.
      commManager.sendMessage("Execute", request, addRaidGroupMessageListener);
    }

  } // End sendRequest.


  
} // End class DeleteOrphanBox.

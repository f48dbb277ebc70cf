/*
 * Shows an error dialog on the Swing event thread: constructing one schedules its run, which sets
 * inError while the blocking message dialog is on screen.
 */
import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class ErrorMessageBox implements Runnable
{
    static boolean inError = false;
    Object message;
    String title;
    Component parentComponent;

    public ErrorMessageBox(Component parentComponent, Object message, String title)
    {
	this.parentComponent = parentComponent;
	this.message = message;
	this.title = title;
	
	SwingUtilities.invokeLater(this);
    }

    public void
    run()
    {
	inError = true;
	JOptionPane.showMessageDialog(parentComponent, message, title, JOptionPane.ERROR_MESSAGE);
	inError = false;
    }
}

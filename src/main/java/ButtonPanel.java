import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * Panel for a dialog's button row. Buttons added without a constraint stand side by side on the
 * right; BorderLayout positions are honoured, and a caller may set its own layout instead, after
 * which every add goes straight to that layout.
 */
public class ButtonPanel extends JPanel
{
    /**
     * Kept so a later setLayout can be detected; from then on every add goes straight through.
     */
    private final BorderLayout ownLayout;
    private JPanel row;

    public ButtonPanel()
    {
        super(new BorderLayout());
        ownLayout = (BorderLayout) getLayout();
    }

    protected void addImpl(Component component, Object constraints, int index)
    {
        if (constraints != null || getLayout() != ownLayout || component == row)
        {
            super.addImpl(component, constraints, index);
            return;
        }
        // The row is made on the first plain add, so panels given another layout never hold it.
        if (row == null)
        {
            row = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
            add(row, BorderLayout.EAST);
        }
        // The index counts within the row, so a plain add, which passes -1, appends after the
        // buttons already there.
        row.add(component, index);
    }
}

/*
 * Extends JTable with column selection by name, sort-criteria tracking, row stepping and font
 * rules for hexadecimal cell text. The constructor sizes columns from the KTableModel's sample
 * text and keeps every model column in the columns array so changeColumns can later rebuild the
 * view in any order. updateSortCriteria maps a clicked x position to a field and reorders
 * sortCriteria, whose first SortDescriptor is the primary key. NewCellRenderer reads hexFont and
 * alternateFont from its owning table on each paint.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class KTable extends JTable
{
    Font alternateFont;
    TableColumn[] columns;
    boolean focusTraverable;
    int height;
    Font hexFont;
    boolean showTableHeader;
    ArrayList sortCriteria;
    KTableModel tableModel;

    public KTable(KTableModel aModel, int visibleRows)
    {
        super(aModel);
        tableModel = aModel;
        showTableHeader = true;
        hexFont = null;
        sortCriteria = new ArrayList();

        DefaultTableCellRenderer renderer = (DefaultTableCellRenderer)getTableHeader().getDefaultRenderer();
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        // Every String cell uses NewCellRenderer.
        setDefaultRenderer(String.class, new KTable.NewCellRenderer(this));
        if (UIManager.getSystemLookAndFeelClassName().equals("com.apple.mrj.swing.MacLookAndFeel"))
            setGridColor(Color.gray);

        // Captured before any column is removed, so these are all the model's columns in model
        // order.
        columns = new TableColumn[aModel.getColumnCount()];
        for (int i = 0; i < aModel.getColumnCount(); i++)
            columns[i] = getColumnModel().getColumn(i);

        FontMetrics fm = getFontMetrics(getFont());
        int width = 0;
        for (int i = 0; i < getColumnCount(); i++)
        {
            // Each width comes from the model's widest expected text plus padding, and the sum
            // becomes the preferred viewport width; for example columns of 60 and 84 pixels with
            // 10 visible rows of height 16 give 144 by 160.
            int thisWidth = aModel.getColumnWidth(i, fm);
            getColumnModel().getColumn(i).setPreferredWidth(thisWidth);
            width += thisWidth;
        }

        setPreferredScrollableViewportSize(new Dimension(width, getRowHeight() * visibleRows));
        Object[] data = aModel.getDefaultColumns();
        if (data != null)
        {
            changeColumns(data);
            setPreferredTableWidth();
        }
    }

    public void addListSelectionListener(ListSelectionListener l)
    {
        selectionModel.addListSelectionListener(l);
    }


    public void addSortCriteria(int field, int direction)
    {
        sortCriteria.add(new SortDescriptor(field, direction));
    }

    public void changeColumns(Object[] newColumns)
    {
        TableColumnModel tableModel = getColumnModel();
        // Empties the view before re-adding, so the new order is exactly newColumns; the local
        // tableModel here is the column model, while this.tableModel is the KTableModel.
        while (getColumnCount() > 0)
            tableModel.removeColumn(tableModel.getColumn(0));
        for (int i = 0; i < newColumns.length; i++)
        {
            // Names are matched trimmed and without case; a name the model does not know maps to
            // index 0, so it shows the first model column.
            int j = this.tableModel.getColumnNameIndex(((String)newColumns[i]).trim());
            tableModel.addColumn(columns[j]);
        }
    }

    protected void configureEnclosingScrollPane()
    {
        // With the header hidden, the superclass step that puts the header into the scroll pane is
        // skipped, but the scroll mode and border are still set up.
        if (showTableHeader)
            super.configureEnclosingScrollPane();
        else
        {
            Container parent = getParent();
            if (parent instanceof JViewport)
            {
                Container grandParent = parent.getParent();
                if (grandParent instanceof JScrollPane)
                {
                    JScrollPane scrollPane = (JScrollPane)grandParent;
                    JViewport viewport = scrollPane.getViewport();
                    if (viewport == null || viewport.getView() != this)
                        return;
                    scrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
                    scrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
                }
            }
        }
    }

    public SortDescriptor getSortCriteria(int index)
    {
        return (SortDescriptor)sortCriteria.get(index);
    }

    public ArrayList getSortCriteriaList()
    {
        return sortCriteria;
    }

    public boolean moveSelectedRowDown()
    {
        int selectedRow = getSelectedRow();
        if (selectedRow != -1 && selectedRow < tableModel.getRowCount() - 1)
        {
            // Moves the selection to column 0 of the next row, replacing any multiple selection;
            // the last row and no selection return false.
            changeSelection(selectedRow + 1, 0, false, false);
            return true;
        }
        return false;
    }

    public boolean moveSelectedRowUp()
    {
        int selectedRow = getSelectedRow();
        if (selectedRow > 0)
        {
            changeSelection(selectedRow - 1, 0, false, false);
            return true;
        }
        return false;
    }

    public void removeListSelectionListener(ListSelectionListener l)
    {
        selectionModel.removeListSelectionListener(l);
    }

    public void setAlternateFont(Font font)
    {
        alternateFont = font;
    }

    public void setHexFont(Font font)
    {
        hexFont = font;
    }

    public void setPreferredTableWidth(int width)
    {
        Dimension dimension = getPreferredScrollableViewportSize();
        dimension.width = width;
        setPreferredScrollableViewportSize(dimension);
    }

    public void setPreferredTableWidth()
    {
        getFontMetrics(getFont());
        // Sums preferred widths of the columns currently in the view, so model columns removed
        // from the view do not count.
        int totalWidth = 0;
        for (int column = 0; column < getColumnCount(); column++)
            totalWidth += getColumnModel().getColumn(column).getPreferredWidth();

        Dimension dimension = getPreferredScrollableViewportSize();
        dimension.width = totalWidth;
        setPreferredScrollableViewportSize(dimension);
    }

    public void setShowGrid(boolean showGrid)
    {
        super.setShowGrid(showGrid);
        if (showGrid)
            setIntercellSpacing(new Dimension(1, 1));
        else
            setIntercellSpacing(new Dimension(0, 0));
    }

    public void setShowTableHeader(boolean showHeader)
    {
        showTableHeader = showHeader;
    }

    public void updateSortCriteria(int x, String[] fieldNames)
    {
        TableColumnModel columnModel = getColumnModel();
        // A click left of or past every column yields -1, which convertColumnIndexToModel passes
        // through, so the click is ignored.
        int column = columnModel.getColumnIndexAtX(x);
        column = convertColumnIndexToModel(column);
        if (column != -1)
        {
            String name = tableModel.getColumnName(column);
            int field;
            // The model's column names carry a leading space, so the name is trimmed before being
            // compared with fieldNames; the loop leaves field at fieldNames.length when nothing
            // matches.
            for (field = 0; field < fieldNames.length && !name.trim().equals(fieldNames[field]); field++);
            if (field < fieldNames.length)
            {
                // The list must already hold at least one criterion, or get(0) throws
                // IndexOutOfBoundsException. Clicking the column that is already primary flips its
                // direction instead of reordering.
                SortDescriptor sortDescriptor = (SortDescriptor)sortCriteria.get(0);
                if (sortDescriptor.field == field)
                {
                    sortDescriptor.toggleDirection();
                    return;
                }
                // Move an existing criterion for this field to the front, or append a new one.
                int index = 0;
                do
                {
                    if (index >= sortCriteria.size())
                        break;
                    sortDescriptor = (SortDescriptor)sortCriteria.get(index);
                    if (sortDescriptor.field == field)
                    {
                        // For example, criteria on fields A, B, C and a click on C give C, A, B;
                        // the other criteria keep their relative order.
                        sortCriteria.remove(index);
                        sortCriteria.add(0, sortDescriptor);
                        break;
                    }
                    index++;
                } while (true);
                // If the loop ran off the end without a match, the field gets a new criterion with
                // direction ASCENDING.
                if (index >= sortCriteria.size())
                    sortCriteria.add(new SortDescriptor(field, SortDescriptor.ASCENDING));
            }
        }
    }

    static class NewCellRenderer extends DefaultTableCellRenderer
    {
        private final KTable ktable;

        NewCellRenderer(KTable ktable)
        {
            this.ktable = ktable;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Values are cast to String, so every cell this renderer handles must hold a String;
            // with either font set, a null value throws NullPointerException.
            Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Hexadecimal values, optionally with one leading space, use the hex font.
            if (ktable.hexFont != null && ((String)value).length() > 3)
            {
                // For example " 0x1F" and "0x1F" both get the hex font, while "0x1" is too short
                // and keeps the default.
                String stringValue = (String)value;
                if (stringValue.charAt(0) == ' ')
                {
                    if (stringValue.substring(1, 3).equals("0x"))
                        component.setFont(ktable.hexFont);
                }
                else if (stringValue.substring(0, 2).equals("0x"))
                    component.setFont(ktable.hexFont);
            }
            if (ktable.alternateFont != null)
            {
                String text = (String)value;
                // A value such as "0x1234 ok" matches: it starts with 0x and has a space at index
                // 6. This test runs after the hex test, so when both match the alternate font
                // wins.
                if (text.length() > 6 && text.substring(0, 2).equals("0x") && text.charAt(6) == ' ')
                    component.setFont(ktable.alternateFont);
            }
            // The else belongs to the inner test: a focused cell gets a selection-coloured border
            // when row selection is on and a row is selected, and a background-coloured one
            // otherwise; unfocused cells keep the superclass border.
            if (hasFocus)
                if (table.getRowSelectionAllowed() && table.getSelectedRow() != -1)
                    setBorder(BorderFactory.createLineBorder(table.getSelectionBackground()));
                else
                    setBorder(BorderFactory.createLineBorder(table.getBackground()));
            return component;
        }
    }
}

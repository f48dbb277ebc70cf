/*
 * Supplies a string-only table model whose column names and sizing text are set through
 * setColumns, with no rows of its own; KTable uses its names to pick and order columns and its
 * sizing text to set widths.
 */
import java.awt.FontMetrics;

import javax.swing.table.AbstractTableModel;

public class KTableModel extends AbstractTableModel
{
    final int COLUMN_PAD = 4;
    String columnNames[] = {""};
    String maxColumnText[] = {""};

    public KTableModel()
    {
    }

    public Class getColumnClass(int columnIndex)
    {
        return String.class;
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public String getColumnName(int column)
    {
        // The leading space is removed again by the trimming in getColumnNameIndex and in KTable's
        // sort lookup.
        return " " + columnNames[column];
    }

    public int getColumnNameIndex(String columnName)
    {
        for (int i = 0; i < columnNames.length; i++)
            if (columnName.trim().equalsIgnoreCase(columnNames[i].trim()))
                return i;

        // An unknown name falls back to column 0, so callers cannot tell a miss from a match on
        // the first column.
        return 0;
    }

    public int getColumnWidth(int column, FontMetrics fm)
    {
        // Width fits the longest expected text plus COLUMN_PAD pixels of padding.
        return fm.stringWidth(maxColumnText[column]) + COLUMN_PAD;
    }

    public Object[] getDefaultColumns()
    {
        return null;
    }

    public int getRowCount()
    {
        return 0;
    }

    public Object getValueAt(int r, int c)
    {
        return null;
    }

    public void setColumns(String[] newColumnNames, String[] newMaxColumnText)
    {
        columnNames = newColumnNames;
        maxColumnText = newMaxColumnText;
    }


    public void updateTable(int rowCount)
    {
        fireTableRowsInserted(0, rowCount - 1);
    }
}

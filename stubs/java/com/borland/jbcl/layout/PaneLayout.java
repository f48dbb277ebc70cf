/*
 * Stand-in for JBuilder's com.borland.jbcl.layout.PaneLayout, which no registry serves. Written
 * from its one caller, EventOptionsFrame: the "Root" component fills the container, and each later
 * component takes its proportion of the named component's area on the given side (Top, Bottom,
 * Left or Right), which keeps the rest.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;

public class PaneLayout implements LayoutManager2
{
    private final ArrayList<Component> components = new ArrayList<Component>();
    private final ArrayList<PaneConstraints> constraints = new ArrayList<PaneConstraints>();

    public void addLayoutComponent(Component component, Object constraint)
    {
        removeLayoutComponent(component);
        components.add(component);
        constraints.add((PaneConstraints) constraint);
    }

    public void addLayoutComponent(String name, Component component)
    {
        addLayoutComponent(component, new PaneConstraints(name, name, "Root", 0.5F));
    }

    public void removeLayoutComponent(Component component)
    {
        int index = components.indexOf(component);
        if (index != -1)
        {
            components.remove(index);
            constraints.remove(index);
        }
    }

    public void layoutContainer(Container parent)
    {
        Insets insets = parent.getInsets();
        HashMap<String, Rectangle> areas = new HashMap<String, Rectangle>();
        for (int i = 0; i < components.size(); i++)
        {
            PaneConstraints c = constraints.get(i);
            Rectangle split = areas.get(c.splitComponentName);
            Rectangle area;
            if (split == null || c.position.equals("Root"))
                area = new Rectangle(insets.left, insets.top,
                        parent.getWidth() - insets.left - insets.right,
                        parent.getHeight() - insets.top - insets.bottom);
            else if (c.position.equals("Top") || c.position.equals("Bottom"))
            {
                int h = Math.round(split.height * c.proportion);
                area = new Rectangle(split.x, split.y, split.width, h);
                split.height -= h;
                if (c.position.equals("Bottom"))
                    area.y = split.y + split.height;
                else
                    split.y += h;
            }
            else
            {
                int w = Math.round(split.width * c.proportion);
                area = new Rectangle(split.x, split.y, w, split.height);
                split.width -= w;
                if (c.position.equals("Right"))
                    area.x = split.x + split.width;
                else
                    split.x += w;
            }
            areas.put(c.name, area);
        }
        for (int i = 0; i < components.size(); i++)
            components.get(i).setBounds(areas.get(constraints.get(i).name));
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        return components.isEmpty() ? new Dimension(0, 0) : components.get(0).getPreferredSize();
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return new Dimension(0, 0);
    }

    public Dimension maximumLayoutSize(Container target)
    {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container target)
    {
        return 0.5F;
    }

    public float getLayoutAlignmentY(Container target)
    {
        return 0.5F;
    }

    public void invalidateLayout(Container target)
    {
    }
}

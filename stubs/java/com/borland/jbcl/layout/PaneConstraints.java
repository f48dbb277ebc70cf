/*
 * Stand-in for JBuilder's com.borland.jbcl.layout.PaneConstraints, which no registry serves.
 * Written from its one caller, EventOptionsFrame; only the members it uses are here.
 */
package com.borland.jbcl.layout;

public class PaneConstraints
{
    public String name;
    public String splitComponentName;
    public String position;
    public float proportion;

    public PaneConstraints(String name, String splitComponentName, String position, float proportion)
    {
        this.name = name;
        this.splitComponentName = splitComponentName;
        this.position = position;
        this.proportion = proportion;
    }
}

/*
 * Holds one module request as text: its category, module name and type, and the URL it is loaded
 * from.
 */
package de.rennemex.mlfbase.types;

public class PEModuleRequestItem {
    public String Category;
    public String ModuleName;
    public String ModuleType;
    public String URL;
}

package com.daltedex.smartdialer.hometown.module;

/**
 * One row of a sheet dialog: a name and, for two-line rows, a sub name.
 */
public class SheetItem {
    public String sheetName;
    public String subSheetName;

    public SheetItem(String sheetName, String subSheetName) {
        this.sheetName = sheetName;
        this.subSheetName = subSheetName;
    }
}

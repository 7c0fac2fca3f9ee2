/*
 * Arrays of attribute ids, one per styleable, for app bar layouts and their children, app bar
 * states, floating action buttons, text appearances and buttons.
 */
package unnamed;

public abstract class MaterialStyleables {
    /**
     * Positions in these arrays serve as indexes into the attributes read with them, so reordering
     * an array shifts every index after the change.
     */
    public static final int[] AppBarLayout = {16843173, 16843551, 16844359, 2130968630, 2130969308};
    public static final int[] AppBarLayoutStates = {2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179};
    public static final int[] AppBarLayout_Layout = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969170, 2130969180, 2130969181, 2130969182, 2130970032};
    public static final int[] FloatingActionButton = {2130969178, 2130969179, 2130969181};
    public static final int[] TextAppearance = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] Button = {16843173, 16844052};
}

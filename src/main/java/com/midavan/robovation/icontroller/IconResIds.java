package com.midavan.robovation.icontroller;

/**
 * Contains static variables which serve as the reference table for
 * resource identifiers, which are used to reference resources at
 * runtime.
 */
public final class IconResIds
{
    /**
     * Each value must equal the id of the packaged resource it names, or lookups fail.
     */
    public static final int iconFirst = 0x7f020063;
    public static final int iconSecond = 0x7f020061;
    public static final int iconThird = 0x7f020062;
}

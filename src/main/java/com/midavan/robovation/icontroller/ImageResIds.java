package com.midavan.robovation.icontroller;

/**
 * Contains static variables which serve as the reference table for
 * resource identifiers, which are used to reference resources at
 * runtime.
 */
public final class ImageResIds
{
    /**
     * Values must match packaged resource ids. imageFirst holds the larger one.
     */
    public static final int imageFirst = 0x7f050002;
    public static final int imageSecond = 0x7f050001;
}

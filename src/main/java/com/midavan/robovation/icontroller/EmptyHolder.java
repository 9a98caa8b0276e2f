/*
 * Declares a final class with no fields or methods.
 */
package com.midavan.robovation.icontroller;

public final class EmptyHolder
{
}

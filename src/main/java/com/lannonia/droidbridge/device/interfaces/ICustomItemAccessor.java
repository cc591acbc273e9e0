package com.lannonia.droidbridge.device.interfaces;

/**
 * Reaches the protected traversal and size callbacks of a CustomItem.
 */
public interface ICustomItemAccessor extends IItemAccessor
{
    boolean traverseItem(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout);
    int getPrefContentWidthItem(int height);
    int getPrefContentHeightItem(int width);
}

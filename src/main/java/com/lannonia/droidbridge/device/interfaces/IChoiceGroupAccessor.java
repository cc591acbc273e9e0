package com.lannonia.droidbridge.device.interfaces;

/**
 * The accessor handed to a ChoiceGroup's peer.
 */
public interface IChoiceGroupAccessor extends IItemAccessor
{
}

package com.fenvovan.widget;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
    /**
     * Gets item count
     * @return the adapter item count
     */
    public int getItemsCount();
    
    /**
     * Gets an adapter item
     * @param index the item index
     * @return the adapter item text or null
     */
    public String getItem(int index);
    
    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * @return the maximum item length
     */
    public int getMaximumLength();
}

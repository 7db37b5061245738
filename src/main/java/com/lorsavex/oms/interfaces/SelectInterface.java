/*
 * Callback that receives a chosen position together with a string key.
 */
package com.lorsavex.oms.interfaces;

public interface SelectInterface {
    public void select(int position, String key);
}

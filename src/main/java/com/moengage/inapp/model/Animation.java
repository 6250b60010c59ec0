/*
 * Entry and exit animations of a container, given as framework anim resource ids.
 */
package com.moengage.inapp.model;

public class Animation {
    /**
     * Anim resource ids; -1 means none.
     */
    public int entry;
    public int exit;
}

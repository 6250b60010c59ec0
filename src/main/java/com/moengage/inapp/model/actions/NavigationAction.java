/*
 * NAVIGATE action that carries a url, which the parser requires.
 */
package com.moengage.inapp.model.actions;

public class NavigationAction extends Action {
    public String url;
}

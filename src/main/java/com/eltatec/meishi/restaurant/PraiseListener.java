/*
 * Callbacks through which a praise request reports status and asks for a refresh.
 */
package com.eltatec.meishi.restaurant;

public interface PraiseListener
{
    public void updateStatus(int status);

    public void refresh();
}

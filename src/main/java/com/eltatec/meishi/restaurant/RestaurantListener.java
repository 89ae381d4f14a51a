package com.eltatec.meishi.restaurant;

public interface RestaurantListener
{
    public void refresh();
}

package com.eltatec.meishi.restaurant;

import android.view.View;

import com.eltatec.meishi.data.Food;

public interface FoodClickListener
{
    public void onFoodClick(View view, Food food);
}

/*
 * Callback for a tapped food view, with its view and Food.
 */
package com.eltatec.meishi.food;

import android.view.View;

import com.eltatec.meishi.data.Food;

/**
 * 
 * @描述: 菜肴项点击监听接口<br>
 */
public interface FoodViewClickListener
{
	void onFoodClick(View itemView, Food food);
}

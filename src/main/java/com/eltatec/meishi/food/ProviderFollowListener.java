/*
 * Single-method callback whose implementer supplies the follow action.
 */
package com.eltatec.meishi.food;

/**
 * 
 * @描述: 关注菜肴提供者接口<br>
 */
public interface ProviderFollowListener
{
	void followProvider();
}

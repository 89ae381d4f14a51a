package com.eltatec.meishi.restaurant;

public interface FooterListener
{
    // 点击"更多食物"
    public void onLoadMore();

    // 列表滚到底
    public void onListEnd();
}

/*
 * Top-level row of the expandable order list. Its public fields hold the order's display values,
 * and as a ParentListItem it reports its children and its initial expansion state.
 */
package com.telvivo.sztw.model;

import com.telvivo.sztw.widget.expandablerecyclerview.model.ParentListItem;

import java.util.List;

/**
 * 订单列表父层item的实体类
 */
public class OrderParent extends ParentListItem
{
    private static final String TAG = "OrderParent";

    /**
     * 订单号
     */
    public String order_number;

    /**
     * 订单是否失效，true表示订单无效
     */
    public boolean order_invalid;

    /**
     * 商品的名字
     */
    public String mall_name;
    
    /**
     * 商品的买了第几期
     */
    public String mall_purchase_count;

    /**
     * 中奖结果公示时间
     */
    public String mall_remain_person_time;

    /**
     * 获得者
     */
    public String mall_gainer;

    /**
     * 商品的图片
     */
    public int mall_image;

    /**
     * 商品的价格
     */
    public String mall_price;

    /**
     * 父节点的勾选情况
     */
    public boolean orderChecked;
    
    /**
     * 展示的是商品总共的期数
     */
    public String total_purchase_count;
    
    /**
     * 展示的是总共花掉的钱数
     */
    public String total_money;

    /**
     * Set only through setOrderChildren, so it stays null for any order that never gets a child
     * list.
     */
    private List<OrderChild> mOrderChildren;

    /**
     * Ignores parentPosition and returns the stored list itself, so later changes to that list
     * show up here.
     */
    @Override
    public List<OrderChild> getChildItemList(int parentPosition)
    {
        return mOrderChildren;
    }

    public void setOrderChildren(List<OrderChild> orderChildren)
    {
        this.mOrderChildren = orderChildren;
    }

    /**
     * Returns true for every order, whether or not it has children.
     */
    @Override
    public boolean isInitiallyExpanded()
    {
        return true;
    }
}

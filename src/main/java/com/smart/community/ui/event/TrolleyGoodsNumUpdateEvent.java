package com.smart.community.ui.event;

/**
 * 购物车商品数量更新事件
 */
public class TrolleyGoodsNumUpdateEvent {

}

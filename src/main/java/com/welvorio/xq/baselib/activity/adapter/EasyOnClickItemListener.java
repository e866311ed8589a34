/*
 * Generic callback for an item tap that gets the tapped item and its position.
 */
package com.welvorio.xq.baselib.activity.adapter;

public interface EasyOnClickItemListener<T> {

    void onClick(T t ,int position);
}

/*
 * Declares no fields or methods, so it holds no state or behavior.
 */
package com.welvorio.xq.baselib.glide;

public class MyGlide {
}

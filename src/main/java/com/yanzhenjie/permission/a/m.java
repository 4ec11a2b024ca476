package com.yanzhenjie.permission.a;

/**
 * Tests by use whether what a permission guards can be had.
 */
interface m {
    boolean a();
}

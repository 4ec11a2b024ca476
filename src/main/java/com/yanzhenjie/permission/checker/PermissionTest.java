package com.yanzhenjie.permission.checker;

/**
 * Tests by use whether what a permission guards can be had.
 */
interface PermissionTest {
    boolean test();
}

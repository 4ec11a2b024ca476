package com.yanzhenjie.permission;

/**
 * Goes on with a request that a rationale held back.
 */
public interface RequestExecutor {
    void execute();
}

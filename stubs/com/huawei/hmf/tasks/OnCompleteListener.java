// Stand-in for Huawei HMS push (not served here): called when a Task finishes.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

// Stand-in for the MobPush push SDK: the answer of an asynchronous query.
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T result);
}

// Stand-in for the MobPush push SDK: a custom (in-app) push message, used as a type only.
package com.mob.pushsdk;

public class MobPushCustomMessage {
}

// Stand-in for the MobPush push SDK: a notification push message, used as a type only.
package com.mob.pushsdk;

public class MobPushNotifyMessage {
}

package com.tencent.external.tmassistantsdk.notification;

/** A helper a card may be given; no card calls one yet. */
public interface PushNotificationCallback {
}

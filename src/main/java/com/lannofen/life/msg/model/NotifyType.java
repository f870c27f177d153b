/*
 * The two notification kinds; NotifyResponse maps "like" to LIKE and every other type to REPLY.
 */
package com.lannofen.life.msg.model;

public enum NotifyType {
    REPLY, LIKE
}

/*
 * Checked exception that ShortcutBadger raises and catches internally, turning badge failures into
 * false.
 */
package com.example.hunanwounicom.badger;

/**
 * 桌面角标设置失败
 */
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }

    public ShortcutBadgeException(String message, Exception e) {
        super(message, e);
    }
}

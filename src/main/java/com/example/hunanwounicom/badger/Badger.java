package com.example.hunanwounicom.badger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Contract for launcher-specific icon badge implementations. getSupportLaunchers names the
 * launchers an implementation handles.
 */
public interface Badger {
  /**
   * Execute shortcut badge.
   *
   * @param context     the context
   * @param componentName the component name
   * @param badgeCount    the badge count
   * @throws ShortcutBadgeException the shortcut badge exception
   */
  void executeBadge(final Context context, final ComponentName componentName, final int badgeCount)
          throws ShortcutBadgeException;

  /**
   * Gets support launchers.
   *
   * @return the component list
   */
  List<String> getSupportLaunchers();
}

/*
 * Single-method loader contract that takes an activity plus four path strings and returns an int.
 */
package com.peldelin.u18277p49400.plugin;

import android.app.Activity;

public interface PluginLoader {
    public int LoadPluginFromActivity(Activity activity, String externalStoragePath, String applicationDataPath, String dataDir, String pluginLibraryPath);
}

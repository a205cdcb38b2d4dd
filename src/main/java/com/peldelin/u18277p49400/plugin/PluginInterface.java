/*
 * Plugin contract: receives the host package name and a loader, and reports its main activity
 * name.
 */
package com.peldelin.u18277p49400.plugin;

public interface PluginInterface {
    public void SetApplicationPackage(String packageName);
    public void SetPluginLoader(PluginLoader pluginLoader);
    public String getPluginMainActivityName();
}

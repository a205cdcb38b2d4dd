/*
 * Plug-in entry point: the host hands it its package name and a plug-in loader, then asks for the
 * class name of the activity to start, which is the image gallery.
 */
package com.peldelin.u18277p49400.embedded.ImagesPlugin;

import com.peldelin.u18277p49400.plugin.PluginInterface;
import com.peldelin.u18277p49400.plugin.PluginLoader;

public class ImagesPluginEntry implements PluginInterface {

	private String applicationPackage = "";
	private PluginLoader pluginLoader = null;

	public void SetApplicationPackage(String packageName)
	{
		applicationPackage = packageName;
	}

	public void SetPluginLoader(PluginLoader loader)
	{
		pluginLoader = loader;
	}

	public String getPluginMainActivityName()
	{
		return ImagesGallery.class.getName();
	}
}

/*
 * Keeps one process-wide set of device monitors and forwards device events to them. Building the
 * instance creates the network and SD card monitors and a low-memory listener registry. It then
 * registers both monitors with the application context, so that context must be available at the
 * first getInstance call.
 */
package com.tencent.external.tmassistantsdk.notification.manager;

import android.net.NetworkInfo;

import com.tencent.external.tmassistantbase.net.NetworkType;
import com.tencent.external.tmassistantbase.net.NetworkUtils;
import com.tencent.external.tmassistantbase.util.AppContext;

public class DeviceMonitorManager {

	
	private static DeviceMonitorManager instance;
	private NetworkMonitor networkMonitor;
	private SdCardMonitor sdCardMonitor;
	private ListenerRegistry listenerRegistry;
	
	private DeviceMonitorManager()
	{
		networkMonitor = new NetworkMonitor();
		sdCardMonitor = new SdCardMonitor();
		listenerRegistry	= new ListenerRegistry();
		
		registerMonitors();
	}
	
	/**
	 * Synchronized on the class, so concurrent first calls cannot build two managers and register
	 * the monitors twice.
	 */
	public synchronized static DeviceMonitorManager getInstance()
	{
		if(instance == null)
		{
			instance = new DeviceMonitorManager();
		}
		
		return instance;
	}
	
	public void addNetworkListener(ConnectivityListener networkListener)
	{
		networkMonitor.addListener(networkListener);
	}
	
	public void addListener(LowMemoryListener listener)
	{
		listenerRegistry.addListener(listener);
	}
	
	public void releaseListeners() 
	{
		listenerRegistry.notifyListeners();
		System.gc();
	}

	
	public void onNetworkChanged(NetworkInfo networkInfo) 
	{
		if(networkInfo != null)
		{	
			// NetworkUtils caches the type, so the reads before and after the refresh give the old
			// and the new type, and an unchanged type sends nothing. A change from NO_NETWORK to
			// anything calls onConnected with the new type, the reverse calls onDisconnected with
			// the old one, and any other change calls onNetworkTypeChanged.
			NetworkType preType = NetworkUtils.getNetworkType();
			NetworkUtils.refreshNetworkType();
			NetworkType currentType = NetworkUtils.getNetworkType();

			if (preType != currentType) {
				if (preType == NetworkType.NO_NETWORK) {
					networkMonitor.onConnected(currentType);
				} else if (currentType == NetworkType.NO_NETWORK) {
					networkMonitor.onDisconnected(preType);
				} else {
					networkMonitor.onNetworkTypeChanged(preType, currentType);
				}
			}
		}
	}
	
	public void setSdCardMonitoring(boolean isSet)
	{
		if (isSet) {
			sdCardMonitor.startMonitoring();
		} else {
			sdCardMonitor.stopMonitoring();
		}
	}
	
	public void registerMonitors()
	{
		networkMonitor.register(AppContext.getInstance().getContext());
		sdCardMonitor.register(AppContext.getInstance().getContext());
	}
}

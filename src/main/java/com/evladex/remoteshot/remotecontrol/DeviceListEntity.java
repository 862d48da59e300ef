/*
 * Plain holder of a device name and address; the adapter shows only name.
 */
package com.evladex.remoteshot.remotecontrol;

public class DeviceListEntity 
{
	public String name;
	public String address;
}

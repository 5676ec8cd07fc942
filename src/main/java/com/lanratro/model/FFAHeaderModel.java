/*
 * Holds four text fields describing a cooler and its firmware as a plain bean; every field is null
 * until its setter is called, and no value is checked or parsed.
 */
package com.lanratro.model;

public class FFAHeaderModel
{
	private String			strCoolerId;
	private String			strFirmwareVersion;
	private String			strFirmware;
	private String			strModelId;
	
	public String getStrCoolerId()
	{
		return strCoolerId;
	}
	
	public void setStrCoolerId(String strCoolerId)
	{
		this.strCoolerId = strCoolerId;
	}
	
	public String getStrFirmwareVersion()
	{
		return strFirmwareVersion;
	}
	
	public void setStrFirmwareVersion(String strFirmwareVersion)
	{
		this.strFirmwareVersion = strFirmwareVersion;
	}
	
	public String getStrFirmware()
	{
		return strFirmware;
	}
	
	public void setStrFirmware(String strFirmware)
	{
		this.strFirmware = strFirmware;
	}
	
	public String getStrModelId()
	{
		return strModelId;
	}
	
	public void setStrModelId(String strModelId)
	{
		this.strModelId = strModelId;
	}
}

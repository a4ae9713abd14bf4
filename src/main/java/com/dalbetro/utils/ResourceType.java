package com.dalbetro.utils;

public enum ResourceType
{
	/**
	 * the folder where we place the data files for the application
	 */
	OO_RESOURCE_RAW("raw"),

	/**
	 * the folder where we place the image files for the application
	 */
	OO_RESOURCE_DRAWABLE("drawable");

	private String folderName = null;

	/**
	 * The folder name is passed as the type to Resources.getIdentifier, so it must match the res
	 * folder type.
	 */
	ResourceType(String xfolderName)
	{
		folderName = xfolderName;
	}

	public final String getFolderName()
	{
		return folderName;
	}
}

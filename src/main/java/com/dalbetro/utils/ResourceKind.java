/*
 * Pairs each resource kind with a ResourceType, which getType returns as fixed when the constant
 * was built.
 */
package com.dalbetro.utils;

public enum ResourceKind
{
	OO_RESOURCE_RAW(ResourceType.OO_RESOURCE_RAW),

	OO_RESOURCE_DRAWABLE(ResourceType.OO_RESOURCE_DRAWABLE);

	private ResourceType type = null;

	ResourceKind(ResourceType xtype)
	{
		type = xtype;
	}

	public final ResourceType getType()
	{
		return type;
	}
}

/*
 * Empty final class with a public no-argument constructor and no state.
 */
package com.app.free.studio.quick.tool;

public final class ToolsHolder
{
	public ToolsHolder()
	{
	}
}

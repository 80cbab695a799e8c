package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's native function type: the host calls it with the context
 * and the ActionScript arguments.
 */
public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}

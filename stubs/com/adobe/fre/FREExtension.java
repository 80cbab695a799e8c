package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's extension entry point (FlashRuntimeExtensions): the host
 * calls initialize(), then createContext(type) for each context that ActionScript asks for.
 */
public interface FREExtension {
	FREContext createContext(String type);

	void initialize();

	void dispose();
}

/*
 * Callbacks for ZipAsyncTask: progress counts extracted entries; finish gets the shared root
 * folder or null.
 */
package com.selritia.ydt.utils.zip4j;

public interface ZipListener {
	
	public void OnProgress(int current, int total);
	
	public void OnFinish(String directory);
	
	public void OnFailure();
}

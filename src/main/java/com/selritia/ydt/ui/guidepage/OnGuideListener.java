/*
 * Callback that GuidePage calls once its closing fade starts.
 */
package com.selritia.ydt.ui.guidepage;

public interface OnGuideListener {
	void OnFinish();
}

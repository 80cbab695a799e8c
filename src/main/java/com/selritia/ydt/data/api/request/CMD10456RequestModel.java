/*
 * Request body whose fields Gson serializes under the keys CMD and Dimensions, with the defaults
 * "10456" and "1080x1920" until the setters change them.
 */
package com.selritia.ydt.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CMD10456RequestModel {

	@SerializedName("CMD")
	private String cmd = "10456";

	@SerializedName("Dimensions")
	private String dimensions = "1080x1920";

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getDimensions() {
		return dimensions;
	}

	public void setDimensions(String dimensions) {
		this.dimensions = dimensions;
	}
}

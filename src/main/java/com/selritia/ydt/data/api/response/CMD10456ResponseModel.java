/*
 * Adds no members; its element type, SplashScreenImageModel, is fixed by the BaseArrayModel
 * parameter.
 */
package com.selritia.ydt.data.api.response;

import com.selritia.ydt.data.api.response.base.BaseArrayModel;
import com.selritia.ydt.ui.splashscreen.SplashScreenImageModel;

public class CMD10456ResponseModel extends
		BaseArrayModel<SplashScreenImageModel> {

}

package com.selritia.ydt.utils.zip4j;

/**
 * Callbacks for archive work; ZipArchiver posts each one through the archiver's Handler.
 */
public interface IArchiverListener {
	public void onStartArchiver(String dir);
	/**
	 * 
	 * @param current zip :正处理过的文件个数 /  unzip：当前解压的文件位置
	 * @param total 总的解压文件个数
	 */
	public void onProgressArchiver(int current, int total);
	public void onEndArchiver(String dir);

}

/*
 * Unpacks one zip archive on an AsyncTask background thread with zip4j, calling the ZipListener
 * directly from that thread. Entries are extracted one by one after a path check, with
 * cancellation checked before each entry; a cancelled run reports nothing afterwards, and a
 * ZipException reports OnFailure. While extracting, the top-level folder of each entry is
 * collected so the finish callback can name the archive's single root folder, or pass null when
 * the entries do not all share one.
 */
package com.selritia.ydt.utils.zip4j;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.selritia.ydt.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class ZipAsyncTask extends AsyncTask<Void, Void, Void> {
	
	private String mSourceFile;
	private String mTargetDir;
	private ZipListener mListener;
	
	public ZipAsyncTask(String sourceFile, String targetDir, ZipListener listener) {
		mSourceFile = sourceFile;
		mTargetDir = targetDir;
		mListener = listener;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		unzip(mSourceFile, mTargetDir, mListener);
		
		return null;
	}
	
	private void unzip(String sourceFile, String targetDir, ZipListener listener) {
		
		ZipFile zipFile = null;
		int progressCount = 0;
		int total = 0;
	    String root =null;
        List<String> list = null;
		
		try {
			zipFile = new ZipFile(sourceFile);
			zipFile.setFileNameCharset("GBK");
			if (!zipFile.isValidZipFile()) {
				Logger.e("the zip file is illegal");
				throw new ZipException("the zip file is illegal");
			}
			
            File destDir = new File(targetDir);
            if (destDir.isDirectory() && !destDir.exists()) {
               destDir.mkdir();
            }

            list = new ArrayList<String>();
            total = zipFile.getFileHeaders().size();
            // An archive with no headers skips the loop and goes to extractAll, leaving list empty
            // so the finish callback gets null.
            if (total > 0) {
                String dirName = null;
                int slashIndex = 0;
                for (int i = 0; i < total; i++) {
                	
                	// Checked between entries only, so an entry already being extracted completes
                	// before the loop stops; the check after the loop then returns without
                	// OnFinish.
                	if (isCancelled()) {
                		
                		break;
                	}
                	
                    FileHeader fileHeader = (FileHeader)zipFile.getFileHeaders().get(i);
    				String fileName = fileHeader.getFileName();
    				
    				// 记录每个条目的顶层目录名
    				if (!TextUtils.isEmpty(fileName)) {
    					slashIndex = fileName.indexOf("/");
    					// Requiring slashIndex > 0 skips names with no slash or a leading slash; a
    					// top-level file such as readme.txt adds nothing, which later leaves list
    					// shorter than total.
    					if (slashIndex > 0) {
    						dirName = fileName.substring(0, slashIndex);
    						list.add(dirName);
    					}
    				}
                    
    				checkEntryPath(targetDir, fileName);
    				zipFile.extractFile(fileHeader, targetDir);
    				
    				progressCount++;
    				
    				if (null != listener) {
    					
    					listener.OnProgress(progressCount, total);
    				}
                }
            } else {
            	
            	zipFile.extractAll(targetDir);
            }
            
		} catch (ZipException e) {
			
			Logger.e(e.getMessage(), e);
			// A failed unzip reports OnFailure only, never OnFinish.
			if (null != listener) {
				listener.OnFailure();
			}
			return;
		}

        Logger.d("doUnzip ? true");
		if (isCancelled()) {
			return;
		}
		
        // Root is reported only when every entry added a folder name and all names match, e.g. a/
        // and a/b.txt give [a, a] with total 2, so OnFinish receives a.
        if (list != null && !list.isEmpty() && (list.size() == total) && isOnlyOneDirectory(list)) {
            root = list.get(0);
            if (null != listener) {
    			listener.OnFinish(root);
            }
        } else {
            if (null != listener && !isCancelled()) {
            	listener.OnFinish(null);
            }
        }
	}
	
    private static void checkEntryPath(String targetDir, String entryName) throws ZipException {
        if (entryName == null) return;
        try {
            String base = new File(targetDir).getCanonicalPath();
            String target = new File(targetDir, entryName).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (!target.equals(base) && !target.startsWith(prefix)) {
                throw new ZipException("entry is outside of the target dir: " + entryName);
            }
        } catch (IOException e) {
            throw new ZipException(e.getMessage());
        }
    }

    /**
     * Comparing each adjacent pair is enough, since equal neighbours make every item equal; an
     * empty or one-item list returns true.
     */
    private boolean isOnlyOneDirectory(List<String> list) {
        int size = list.size();
        if (size > 1) {
            for (int i = 0; i < size - 1; i++) {
                String item = list.get(i);
                String nex = list.get(i + 1);
                if (!item.equals(nex)) {
                    return false;
                }
            }
        }
        return true;
    }
}

/*
 * Mirrors the assets under "www" into the app's private www directory, walking asset folders
 * recursively and creating matching folders. A missing file is copied; an existing one is
 * rewritten only when forceUpdate was passed to the constructor and its MD5 differs from the
 * asset's. Files are streamed in 64 KB chunks, and displayWWW logs the resulting tree.
 */
package com.obvotix.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.cordova.LOG;

/**
 * 
 * 将assets相应的文件拷贝到应用私有目录中相应的文件夹
 *
 */
public class InitManager {

	private Context context = null;
	/**
	 * When false, a destination file that already exists is never rewritten.
	 */
	private boolean forceUpdate = false;
	private final static int BUFFER_SIZE = 65536;
	/**
	 * Created by the constructor; deleteDir moves entries it cannot delete into here.
	 */
	private File tempDir = null;
	
	public InitManager(Context c, boolean forceUpdate) {
		context = c;
		this.forceUpdate = forceUpdate;
		tempDir = context.getDir("tmp", Context.MODE_PRIVATE);
	}
	
	/**
	 * 将assets相应的文件拷贝到www目录.
	 */
	public void initWWW() {
		try {
			File wwwDir = context.getDir("www", Context.MODE_PRIVATE);
			if (wwwDir.exists()) {
				// 拷贝assets内容到 wwwDir
				AssetManager assets = context.getAssets();
				// Asset paths and destination files advance together, so assets/www/a/b.js is
				// written to wwwDir/a/b.js.
				checkCopyAssetFiles(assets, "www", wwwDir);
			}
		}
		catch (Exception e) {
			// Any failure ends the whole copy and is only logged; files already copied stay in
			// place.
			LOG.i("InitManager", "initWWW error: " + e, e);
		}
	}
	
	public void displayWWW() {
		try {
			File wwwDir = context.getDir("www", Context.MODE_PRIVATE);
			if (wwwDir.exists()) {
				Log.i("InitManager", "++++++++++ display www directory start ++++++++++");
				// Each level deeper adds two spaces to the prefix.
				displayFile(wwwDir, "");
				Log.i("InitManager", "++++++++++ display www directory end ++++++++++");
			}
		}
		catch (Exception e) {
			LOG.i("InitManager", "initWWW error: " + e, e);
		}
	}
	
	private void displayFile(File file, String prefix) {
		if (file.exists()) {
			Log.i("InitManager", prefix + file.getName());
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f: files) {
					displayFile(f, prefix + "  ");
				}
			}
		}
	}
	
	/**
	 * 
	 * @param assets 当前Assets管理器
	 * @param assetFilename Assets目录中的文件名
	 * @param destFile 目标文件/文件夹
	 */
	private void checkCopyAssetFiles(AssetManager assets, String assetFilename,
			File destFile) throws IOException, NoSuchAlgorithmException {

		Log.i("InitManager", "zzzzzzzzzzzzzzzzzz:" + assetFilename);
		
		// Copy when the target is missing, or when it is a file, forceUpdate is set and its
		// content differs. An existing directory is descended into.
		if (!destFile.exists() || destFile.isDirectory() || (destFile.isFile() && forceUpdate && isNeedUpdate(assets, assetFilename, destFile))) {
			// list gives the entries of an asset folder and an empty array for a plain file.
			String[] children = assets.list(assetFilename);
	    
			// 等于0代表 assetFilename是assets中的文件，大于0代表assets中的目录
			if (children.length > 0) {
				for (String child : children) {
					// The folder must exist before a child file can be written into it.
					destFile.mkdirs();
					checkCopyAssetFiles(assets, assetFilename + "/" + child, 
							new File(destFile, child));
				}
			} else {
				InputStream is = null;
				try {
					is = assets.open(assetFilename);
				}
				catch(Exception e) {}
				// An entry with no children that cannot be opened is treated as an empty asset
				// folder, so a directory is created in place of a file.
				if (is == null) {
					boolean result = destFile.mkdirs();
					Log.e("InitManager", "destFile.mkdirs() result: " 
							+ result + "," + destFile.getAbsolutePath());
				}
				else {
					try {
						copyFile(is, destFile);
					}
					finally {
						is.close();
					}
				}
			}
		}
	}
	
	/**
	 * 检查是否需要更新,条件: assets文件存在,且
	 * 1、目标文件不存在或是目录
	 * 2、或md5值不同
	 */
	private boolean isNeedUpdate(AssetManager assets, String assetFilename,
			File destFile) throws FileNotFoundException, IOException, NoSuchAlgorithmException {
		// Stays false when the asset cannot be opened. Example: an existing index.html whose hex
		// digest equals the asset's keeps false, so it is not rewritten.
		boolean result = false;
		InputStream is = null;
		try {
			is = assets.open(assetFilename);
		}
		catch(Exception e) {}
		
		if (is != null) {
			if (!destFile.exists()) {
				result = true;
			}
			else if (destFile.isDirectory()){
				// Removes the directory so a file can be written at that path.
				deleteDir(destFile);
				result = true;
			}
			else {
				try {
					String md5Src = md5(is);
					String md5Dest = md5(destFile);
					result = !md5Src.equals(md5Dest);
				}
				finally {
					is.close();
				}
			}
		}
		return result;
	}
	
	private void copyFile(InputStream is, File destFile) throws FileNotFoundException, IOException {
		// Opening truncates any existing file, so a shorter asset fully replaces the old content.
		OutputStream os = new FileOutputStream(destFile);
		
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int byte_count;
			// Stops when read returns -1 at the end of the stream.
			while ((byte_count = is.read(buffer)) > 0) {
				os.write(buffer, 0, byte_count);
			}
		}
		finally {
			os.close();
		}
	}
	
	/**
	 * Children are removed first because File.delete fails on a non-empty directory.
	 */
	private void deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				deleteDir(new File(dir, children[i]));
			}
		}
		
		if (!dir.delete()) {
			// 无法删除时移到临时目录下一个未被占用的名字
			int index = 0;
			// Example: with tmp already holding foo.0 and foo.1, a directory foo that will not
			// delete is renamed to tmp/foo.2.
			File newFile = new File(tempDir, dir.getName() + "." + (index++));
			while (newFile.exists()) {
				newFile = new File(tempDir, dir.getName() + "." + (index++));
			}
			
			dir.renameTo(newFile);
		}
	}
	
	private String md5(File file) throws NoSuchAlgorithmException, IOException {
		InputStream is;
        is = new FileInputStream(file);
        try {
            return md5(is);
        } finally {
            is.close();
        }
	}
	
    /**
     * 计算字节流的MD5
     */
    private String md5(InputStream is) throws NoSuchAlgorithmException, IOException {
        final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    	MessageDigest md = MessageDigest.getInstance("MD5");
    	
    	byte[] buffer = new byte[BUFFER_SIZE];
    	int byte_count;
    	while ((byte_count = is.read(buffer)) > 0) {
    		md.update(buffer, 0, byte_count);
    	}
		
        // The MD5 digest is 16 bytes, so ret holds 32 lowercase hex characters.
        final byte[] mdBytes = md.digest();
        final int N = mdBytes.length;
        final char[] ret = new char[N * 2];
        for (int i = 0, j = 0; i < N; i++) {
            // The unsigned shift and mask give the high nibble 0 to 15 even for negative bytes;
            // byte 0xA7 gives a=10 and b=7, written as "a7".
            final int a = (mdBytes[i] >>> 4) & 0x0f;
            ret[j++] = HEX_DIGITS[a];
            final int b = (mdBytes[i]) & 0x0f;
            ret[j++] = HEX_DIGITS[b];
        }
        return new String(ret);
    }
}

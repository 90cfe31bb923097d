/*
 * Holds build-time expansion-file data: an empty AppType string and a one-entry XAPKFile array
 * that describes a main file by its version string and byte size.
 */
package com.fennolor.navi;

public class OBBData
{
	public static class XAPKFile
	{
		public final boolean mIsMain;
		public final String mFileVersion;
		public final long mFileSize;
		
		XAPKFile(boolean isMain, String fileVersion, long fileSize)
		{
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}
	
	public static final String AppType = "";
	public static final XAPKFile[] xAPKS = {
		
		new XAPKFile(
		true, 
		"1528", 
		41190200),
		
	};
}

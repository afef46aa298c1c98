/*
 * Callback interface that receives a downloaded size as an int.
 */
package com.torrerix.friends;

public interface DownloadProgressListener {
	public void onDownloadSize(int downloadSize);
}

/*
 * Callbacks for a download's progress and its success, failure, pause or cancellation.
 */
package com.ixlalio.interfaces;

public interface DownloadListener {

	void onProgress(int progress);

	void onSuccess();

	void onFailed();

	void onPaused();

	void onCanceled();
}

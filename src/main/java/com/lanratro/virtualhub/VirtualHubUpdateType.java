/*
 * Lists four kinds of hub update: scan record, message, data download and image download.
 */
package com.lanratro.virtualhub;

public enum VirtualHubUpdateType {
	ScanRecord, Message, DataDownload, ImageDownload,
}

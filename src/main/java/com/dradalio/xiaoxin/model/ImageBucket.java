/*
 * Not Serializable; count is independent of imageList, so update both together.
 */
package com.dradalio.xiaoxin.model;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public List<ImageItem> imageList;
	public String bucketName;
	
}

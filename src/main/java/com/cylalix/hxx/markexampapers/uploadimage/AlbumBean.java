/*
 * Holds one album summary: bucket id, display name, a representative image path and an image
 * count. Equality and hash use only bucketId, so two beans for the same bucket are equal
 * regardless of name, path or count.
 */
package com.cylalix.hxx.markexampapers.uploadimage;

import java.io.Serializable;

public class AlbumBean implements Serializable
{
    public int    bucketId;

    public String bucketName;

    public String bucketUrl = null;

    public AlbumBean(int bucketId, String bucketName, String bucketUrl){
        this.bucketId = bucketId;
        // Only the constructor maps a null name to ""; direct writes to the public field bypass
        // this.
        this.bucketName = ensureNotNull(bucketName);
        this.bucketUrl = bucketUrl;
    }

    @Override
    public int hashCode()
    {
        return bucketId;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean ret = false;
        if (object instanceof AlbumBean)
        {
        	AlbumBean e = (AlbumBean) object;
            if (bucketId == e.bucketId)
            {
                ret = true;
            }
        }
        return ret;
    }

    public static String ensureNotNull(String value)
    {
        return value == null ? "" : value;
    }

	/**
	 * 获取相册中图片的数量
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * 设置相册中图片的数量
	 * @param total
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	private int total;

}

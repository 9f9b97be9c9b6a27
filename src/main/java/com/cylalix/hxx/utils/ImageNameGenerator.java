/*
 * Names Universal Image Loader cache files by the URI's hashCode, which may be negative, followed
 * by the text from its last dot, such as ".jpg".
 */
package com.cylalix.hxx.utils;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class ImageNameGenerator implements FileNameGenerator{  
    public String generate(String imageUri) {  
  
        String extension = "";  
        if(imageUri.contains(".")){
            extension =  imageUri.substring(imageUri.lastIndexOf("."), imageUri.length());   
        }
        return imageUri.hashCode() + extension;  
    }  
}

/*
 * Pairs a Photo with an int index; both are fixed at construction and exposed only through
 * getters.
 */
package me.velvofen.jigsaw.bean;

import com.solsator.sdk.provider.model.Photo;

public class IndexedPhoto
{

   	private Photo photo;
   	private int index;

    public IndexedPhoto(Photo photo, int index)
    {
    	this.index = index;
        this.photo = photo;
    }

    public Photo getPhoto() {
		return photo;
	}

	public int getIndex() {
		return index;
	}

}

/*
 * Holds an image number and a text name, both set by its single constructor.
 */
package com.qk.butterfly.gson;

public class HomePageListInfo {

	public int imageNumber;
	public String textName;

	public HomePageListInfo(int imageNumber, String textName) {
		this.imageNumber = imageNumber;
		this.textName = textName;
	}

}

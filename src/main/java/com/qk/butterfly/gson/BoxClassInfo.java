/*
 * Data holder whose constructor sets only id, imageId and name.
 */
package com.qk.butterfly.gson;

public class BoxClassInfo {

	public int id;
	public String name;

	public String url;
	public int price;
	public boolean lock;


	public int imageId;

	/**
	 * url, price and lock keep their defaults of null, 0 and false, and the imgeId argument is
	 * stored in imageId.
	 */
	public BoxClassInfo(int id, int imgeId, String name) {
		this.id = id;
		this.name = name;
		this.imageId = imgeId;
	}

}

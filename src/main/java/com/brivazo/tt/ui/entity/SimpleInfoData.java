/*
 * Serializable holder for three strings, comaccount, peraccount and password, with plain getters
 * and setters. It offers an empty constructor and one that sets all three. Every field is a
 * String, so Java serialization applies to it without extra work.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class SimpleInfoData implements Serializable {

	private String comaccount, peraccount, password;

	public SimpleInfoData() {

	}

	public SimpleInfoData(String comaccount, String peraccount, String password) {
		this.comaccount = comaccount;
		this.peraccount = peraccount;
		this.password = password;
	}

	public String getComaccount() {
		return comaccount;
	}

	public void setComaccount(String comaccount) {
		this.comaccount = comaccount;
	}

	public String getPeraccount() {
		return peraccount;
	}

	public void setPeraccount(String peraccount) {
		this.peraccount = peraccount;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}

/*
 * Getter-only record of one account: a user id plus company name, company domain and username,
 * which CompanyAdapter puts in a row.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class CompanySimpleData implements Serializable {

	private int uid;
	private String company_name, company_domain, username;

	public int getUid() {
		return uid;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getCompany_domain() {
		return company_domain;
	}

	public String getUsername() {
		return username;
	}

}

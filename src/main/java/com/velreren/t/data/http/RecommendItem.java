/*
 * Public string fields for one entry; RecommendAdapter reads m_name, m_cname and m_posturlL.
 */
package com.velreren.t.data.http;

public class RecommendItem{
	public String m_aid;
	public String m_cid;
	public String m_posturlL;
	public String m_posturlM;
	public String m_posturlS;
	public String m_name;
	public String m_cname;
	public String m_review;
}

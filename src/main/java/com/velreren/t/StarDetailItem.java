/*
 * Public data holder for one star's detail record. Most string fields start with placeholder text
 * close to the field name, such as "posturlM", rather than empty, so a field never assigned still
 * holds that text. The booleans start false and reCmdMovie starts null.
 */
package com.velreren.t;

import java.util.ArrayList;
import java.util.HashMap;

public class StarDetailItem{
	public String aid = "aid"; 
	public String cid = "cid"; 
	public String name = "name"; 
	public String cName = "cname"; 
	public String posturlS = "posturlS"; 
	public String posturlM = "posturlM"; 
	public String posturlL = "posturlL"; 
	public String starGender = "starGender"; 
	public String starBirthday = "starBirthday"; 
	public String starSign = "starSign"; 
	public String starHeight = "starHeight"; 
	public String starCountry = "starCountry"; 
	public String starJob = "starJob"; 
	public String starHobby = "starHobby";
	public String summary = "summary"; 
	public String likeNum = "likeNum"; 
	public String subNum = "subNum"; 
	public String score = "score"; 
	
	public String starFromerName = "starFormerName";
	public boolean isLike; 
	public boolean isSub; 
	public ArrayList<HashMap<String, String>> reCmdMovie;
	
	public String message = "message"; 
}

package com.es.jupiter.ibabyview;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PraseHtml {
	private static final String TAG = "PraseHtml";
	/**
	 * Entry kinds stored in UrlList.isFile.
	 */
	public static final int f_unknow = 0;
	public static final int f_media = 1;
	public static final int f_dir = 2;
	public static final int f_back = 4;
	
	/**
	 * Depth levels assigned to root_dir.
	 */
	public static final int fs_month = 0;
	public static final int fs_hour = 1;
	public static final int fs_min = 2;

	
	
	public static final String root_path = ":8080/record";
	
	/**
	 * One listed entry; size and date are always "" as filled here.
	 */
	public static class UrlList {
		public String name;
		public String path;
		public String size;
		public String date;
		public int isFile;
		public UrlList(String name,String path,int isFile,String size,String date) {
			this.name = name;
			this.path = path;
			this.size = size;
			this.date = date;
			this.isFile = isFile;

		}
	}
	private static ArrayList<UrlList> networkDir = new ArrayList<UrlList>();

	/**
	 * Returns the entry count, or -1 when the fetch returns null; a parse exception is printed and
	 * the entries added so far are counted.
	 */
	public static int getHttp_aHrefTest(String sIP ,String url_path) {
		networkDir.clear();
		
		 
		String myString = "http://" +  sIP + root_path;
		// 5: path depth not recognized
		int root_dir = 5;
		String Set_hour = "00";
		
		if(url_path.equals(myString)  || url_path.equals(myString+"/") ) {
			root_dir = fs_month;
		}
		else {
			String check_url = myString+"/";
			int path_len = url_path.length();
			int check_len = check_url.length();
			// len counts characters past "<root>/": 8 or 9 (with a trailing slash) whose first
			// eight are digits gives fs_hour, e.g. ".../record/12345678".
			if(path_len > check_len ) {
				
				int len = path_len - check_len;
				if(len==8||len==9) {
					String Pstr = url_path.substring(check_len, check_len+8);
					if(isNumeric(Pstr)) {
						root_dir = fs_hour;
					}
				}
				else if(len==11||len==12) {
					
					// For 11 or 12 characters, e.g. "12345678/09", characters 9–10 ("09") must be
					// digits; they become Set_hour and the depth is fs_min. The first eight are
					// not checked here.
					String Pstr = url_path.substring(check_len+9, check_len+11);
					if(isNumeric(Pstr)) {
						Set_hour = Pstr;
						root_dir = fs_min;
					}
				}
				
			}		
		}
		
		Document doc;
		StringBuffer sff = new StringBuffer();
		Log.d(TAG, "<<"+url_path+">>");
		String html_code = test_run.GetConnectHtml(url_path);
		if(html_code==null) {
			Log.d(TAG, "---------------error 1");
			return (-1);
		}
		

		Log.d(TAG, "---------------root_dir:"+root_dir);
		try {
			doc = Jsoup.parse(html_code);
			Elements links = doc.select("a[href]");
			
			
			for (Element link : links) {
				
				String filename = link.text();
				// Joins the URL and link text without doubling a trailing slash.
				String point = url_path+"/"+filename;
				
				if(url_path.endsWith("/")) {
					point = url_path+filename;
				}
				
				// Media suffixes make an f_media entry at any depth.
				if( !(filename.endsWith(".mp4") || filename.endsWith(".avi")
								|| filename.endsWith(".jpg") || filename.endsWith(".jpeg")) ) {
					// ".." below the root, including the unrecognised depth, becomes a back entry
					// pointing to the parent: ".../record/12345678/" drops the slash, then cuts at
					// the last "/", giving ".../record". At the root ".." is too short for the
					// next branch and is skipped.
					if( (filename.equals("..") ) && root_dir>0	)  {
						
						String back_u = url_path;
						if(back_u.endsWith("/")) {
							back_u = url_path.substring(0, url_path.length()-1);
						}
						int len =  back_u.lastIndexOf("/");
						point = back_u.substring(0, len);
						UrlList item_get = new UrlList(filename,point,f_back,"","");
						networkDir.add(item_get);							
					}
					else if(root_dir==fs_month && filename.length()>=8)  {
						String f_name = filename.substring(0, 8);
						if(isNumeric(f_name)) {
							UrlList item_get = new UrlList(f_name,point,f_dir,"","");
							networkDir.add(item_get);							
						}
						
					}
					else if(root_dir>=fs_hour && root_dir<=fs_min  && filename.length()>=2)  {
						
						String f_name = filename.substring(0, 2);
						
						
						if(isNumeric(f_name)) {
							
							if(root_dir==fs_hour) {
								UrlList item_get = new UrlList(f_name+":00",point,f_dir,"","");
								networkDir.add(item_get);
								
							}	
							else {
								UrlList item_get = new UrlList(Set_hour + ":"+f_name,point,f_dir,"","");
								networkDir.add(item_get);
							}
		
						}
						
					}
				}
				else {
						UrlList item_get = new UrlList(filename,point,f_media,"","");
						networkDir.add(item_get);
				}
				// Collected only for the debug log.
				sff.append(filename).append("-( url:").append(point).append(")\n");
			}
			
			myString = sff.toString();

			Log.d(TAG, "--->\n"+myString);

		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();

		}

		return networkDir.size();
	}
	

	/**
	 * Each entry gets Name, Path, Size, Date and a Type of "file", "folder" or "back" from its
	 * isFile value.
	 */
	public static ArrayList<HashMap<String, String>> getPKMP4List() {
		ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> item;

		
		Log.d(TAG, "--->\n getPKMP4List :"+networkDir.size());
		for (int i = 0; i < networkDir.size(); i++) {
			item = new HashMap<String, String>();
			item.put("Name", networkDir.get(i).name);
			item.put("Path", networkDir.get(i).path);
			item.put("Size", networkDir.get(i).size);
			item.put("Date", networkDir.get(i).date);
			int check_type = networkDir.get(i).isFile;
			if(check_type==f_media) {
				item.put("Type", "file");
			}
			else if (check_type==f_dir) {
				item.put("Type","folder");
			}
			else if (check_type==f_back) {
				item.put("Type","back");
			}
			
			
			
			resultList.add(item);
		}
		return resultList;
	}
	
	
	public static boolean isNumeric(String str){   

		if(str==null) {
			return false;
		}
		// "[0-9]*" also matches "", but callers here pass fixed 8- or 2-character substrings.
		Pattern pattern = Pattern.compile("[0-9]*"); 
	    Matcher isNum = pattern.matcher(str);
	    if( !isNum.matches() ){
	      return false; 
	    }
	    return true; 
	}
}

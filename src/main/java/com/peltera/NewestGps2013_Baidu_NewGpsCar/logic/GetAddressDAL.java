/*
 * Asks the web service for the address at a latitude and longitude and keeps the result as a
 * string. getAddressData stores the converted text, and returnAddress reads it, returning null
 * until getAddressData has run.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.LinkedList;
import java.util.List;

public class GetAddressDAL {
	private String resultStr;
	
	public void getAddressData(Context context, String Lat, String Lng, String Language){
		resultStr = getAddress(context, Lat, Lng, Language);
	}
	
	/**
	 * 根据经纬度得到相应的地址信息
	 * @param context
	 * @param Lat 纬度
	 * @param Lng 经度
	 * @param Language 语言代码
	 * @return
	 */
	private String getAddress(Context context, String Lat, String Lng,
			String Language) {
		String soapAction = "GetAddressByLatlng";//函数名称
		WebService ws = new WebService(context, soapAction);
		//存放xml中要设置的属性
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		propertyList.add(new WebServiceProperty("Lat", Lat));
		propertyList.add(new WebServiceProperty("Lng", Lng));
		// The map type is fixed to Baidu, so the coordinates sent are read by the service in that
		// map's system.
		propertyList.add(new WebServiceProperty("MapType", "Baidu"));
		propertyList.add(new WebServiceProperty("Language", Language));
		ws.SetProperty(propertyList);
		String result = ws.Get("GetAddressByLatlngResult");
		// A reply equal to the text anyType{} becomes an empty string; any other reply is
		// converted character by character.
		if(!result.equals("anyType{}")){
			//将得到的字符串中的【全角】字符转换为【半角】字符
			char[] c = result.toCharArray();
			for (int i = 0; i < c.length; i++) {  
		        if (c[i] == '\u3000') {  
		            c[i] = ' ';  
		        } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {  
		            // The ideographic space U+3000 becomes an ASCII space, and full-width forms
		            // from U+FF01 to U+FF5E are shifted down by 65248 to their ASCII equivalents.
		            // For example, full-width A at U+FF21 (65313) becomes 65 ('A').
		            c[i] = (char) (c[i] - 65248);  
		        }  
		    } 
			result = new String(c);
		}
		else{
			result = "";
		}
		return result;
	}
	
	/**
	 * 返回获取的地址信息
	 * @return
	 */
	public String returnAddress(){
		return resultStr;
	}
}

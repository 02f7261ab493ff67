/*
 * Pairs a property key with a value of any type; the constructor sets both.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

public class WebServiceProperty {
	
	//属性Key
	public String property;
	//属性值
	public Object value;
	
	//构造方法
	public WebServiceProperty(String property,Object value){
		this.property=property;
		this.value=value;
	}
}

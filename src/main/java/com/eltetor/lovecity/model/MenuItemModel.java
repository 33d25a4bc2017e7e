/*
 * Serializable value object for one menu entry: a numeric id, icon URL, title, target URL and two
 * flags kept as strings. It offers an empty constructor and a full one, a getter and setter per
 * field, and a toString that prints every field.
 */
package com.eltetor.lovecity.model;

import java.io.Serializable;

public class MenuItemModel implements Serializable{
	/**
	 * A fixed serialVersionUID keeps instances serialized earlier readable after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 4426489552688702487L;
	private int id;
	private String iconUrl;
	private String title;
	/**
	 * The capitalised field is assigned without "this." because the lowercase parameter name does
	 * not shadow it.
	 */
	private String Url;
	private String hasButton;         //0正常显示窗口 1有按钮窗口
	private String can_new;			  //是否开启消息提醒
	public MenuItemModel(){
		super();
	}
	public MenuItemModel(int id, String iconUrl, String title, String url,
			String hasButton,String can_new) {
		super();
		this.id = id;
		this.iconUrl = iconUrl;
		this.title = title;
		Url = url;
		this.hasButton=hasButton;
		this.can_new=can_new;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	
	public String getHasButton() {
		return hasButton;
	}
	public void setHasButton(String hasButton) {
		this.hasButton = hasButton;  
	}
	public String getCan_new() {
		return can_new;
	}
	public void setCan_new(String can_new) {
		this.can_new = can_new;
	}
	@Override
	public String toString() {
		return "MenuItemModel [id=" + id + ", iconUrl=" + iconUrl + ", title="
				+ title + ", Url=" + Url + ", hasButton=" + hasButton
				+ ", can_new=" + can_new + "]";
	}
	
}

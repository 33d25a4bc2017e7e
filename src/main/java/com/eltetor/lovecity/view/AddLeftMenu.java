package com.eltetor.lovecity.view;

//FIXME:添加一个左菜单；
public class AddLeftMenu {
}

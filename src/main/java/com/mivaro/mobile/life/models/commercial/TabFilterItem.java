package com.mivaro.mobile.life.models.commercial;

//筛选条件
public class TabFilterItem {
    //筛选显示的key
    public String name;
    //筛选条件key
    public String id;
}

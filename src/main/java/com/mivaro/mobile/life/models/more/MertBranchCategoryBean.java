/*
 * Plain holder for a branch category id and name, without Parcel support.
 */
package com.mivaro.mobile.life.models.more;

public class MertBranchCategoryBean {
    public String id; //分类ID
    public String name; //分类名称
}

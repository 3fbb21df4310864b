package com.dorvezo.android.ui.hospital.menu.demobean;

import java.util.List;

/**
 * The lists behind the place and price panels: province holds the nested place tree; p, c and a
 * are the flat province, city and area lists of the region panel, joined by pid.
 */
public class FilterBean {

    private List<ProvinceBean> province;
    private List<ProvinceBean> p;
    private List<CityBean> c;
    private List<AreaBean> a;
    private List<InstitutionPriceBean> price;

    public List<ProvinceBean> getProvince() {
        return province;
    }

    public void setProvince(List<ProvinceBean> province) {
        this.province = province;
    }

    public List<ProvinceBean> getP() {
        return p;
    }

    public void setP(List<ProvinceBean> p) {
        this.p = p;
    }

    public List<CityBean> getC() {
        return c;
    }

    public void setC(List<CityBean> c) {
        this.c = c;
    }

    public List<AreaBean> getA() {
        return a;
    }

    public void setA(List<AreaBean> a) {
        this.a = a;
    }

    public List<InstitutionPriceBean> getPrice() {
        return price;
    }

    public void setPrice(List<InstitutionPriceBean> price) {
        this.price = price;
    }
}

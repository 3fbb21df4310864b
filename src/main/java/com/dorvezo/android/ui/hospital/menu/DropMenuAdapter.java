/*
 * Supplies a dropdown filter menu with its tab titles, bottom margins and one panel per tab,
 * building each panel fresh from data lists handed in beforehand through the setters. Tab 0 is a
 * single sort list, tab 1 a province–city–area list driven by nested children, tab 2 a two-column
 * category list, and tab 3 a second province–city–area list whose levels are linked by matching
 * each child's pid string to the parent id. Each click handler writes the chosen names into the
 * shared FilterUtils instance, reports the choice through one of the public callback interfaces,
 * and calls onFilterDone, which passes the tab index and a fixed title text to the
 * OnFilterDoneListener. The data setters have to run before getView builds a panel, and the
 * callbacks a panel uses have to be set before the user clicks in it.
 */
package com.dorvezo.android.ui.hospital.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.dorvezo.android.R;
import com.dorvezo.android.ui.hospital.menu.demobean.AreaBean;
import com.dorvezo.android.ui.hospital.menu.demobean.CityBean;
import com.dorvezo.android.ui.hospital.menu.demobean.FilterBean;
import com.dorvezo.android.ui.hospital.menu.demobean.InstitutionPriceBean;
import com.dorvezo.android.ui.hospital.menu.demobean.LinkageSonBean;
import com.dorvezo.android.ui.hospital.menu.demobean.ProvinceBean;
import com.dorvezo.android.ui.hospital.menu.demobean.SortTitleBean;
import com.dorvezo.android.ui.hospital.menu.filter.FilterTypeBean;
import com.dorvezo.android.ui.hospital.menu.filter.adapter.MenuAdapter;
import com.dorvezo.android.ui.hospital.menu.filter.adapter.SimpleTextAdapter;
import com.dorvezo.android.ui.hospital.menu.filter.interfaces.OnFilterDoneListener;
import com.dorvezo.android.ui.hospital.menu.filter.typeview.DoubleListView;
import com.dorvezo.android.ui.hospital.menu.filter.typeview.MultiGridView;
import com.dorvezo.android.ui.hospital.menu.filter.typeview.SingleGridView;
import com.dorvezo.android.ui.hospital.menu.filter.typeview.SingleListView;
import com.dorvezo.android.ui.hospital.menu.filter.typeview.ThreeListView;
import com.dorvezo.android.ui.hospital.menu.filter.util.CommonUtil;
import com.dorvezo.android.ui.hospital.menu.filter.util.DpUtils;
import com.dorvezo.android.ui.hospital.menu.filter.util.FilterUtils;
import com.dorvezo.android.ui.hospital.menu.filter.util.MLog;
import com.dorvezo.android.ui.hospital.menu.filter.view.FilterCheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MenuAdapter; the length of titles sets the tab count, but getView builds panels only
 * for indices 0 to 3.
 */
public class DropMenuAdapter implements MenuAdapter {

    /**
     * Receives the tab 1 choice. The int is the province id only when the province has no cities,
     * otherwise the city id; the last string is the province name, an empty string or the area
     * name, depending on whether a province, a city or an area was clicked.
     */
    public interface OnPlaceCallbackListener {

        void onPlaceCallbackListener(String proviceStr, int proviceId, String cityStr, String distrctStr);
    }

    /**
     * Receives the tab 3 choice. The meaning of each argument shifts with the level clicked: a
     * province click passes 0 as the second int and the province id last, while an area click
     * passes the area name third and the area id last.
     */
    public interface OnSecondPlaceCallbackListener {

        void onSecondPlaceCallbackListener(String proviceStr, int proviceId, String cityStr, int cityId);
    }

    /**
     * Receives the tab 2 right-column choice: the left item's desc, then the right item's name and
     * id.
     */
    public interface OnPlaceDoubleCallbackListener {

        void OnPlaceDoubleCallbackListener(String proviceStr, String cityStr, int distrctId);
    }

    /**
     * Receives a price-grid choice as the item's id, parent name and name.
     */
    public interface OnPriceCallbackListener {

        void onPriceCallbackListener(String priceId, String parentName, String name);
    }


    /**
     * Receives the values confirmed in the multi-grid panel, passed on unchanged.
     */
    public interface OnMultiFilterCallbackListener {

        void onMultiFilterCallbackListener(int ageMin, int ageMax, int genderType, int medicalHistoryType, String desc);
    }

    /**
     * Receives the id of the chosen sort item, or an empty string when that id is empty.
     */
    public interface OnSortCallbackListener {

        void onSortCallbackListener(String sortType);
    }

    private final Context mContext;
    /**
     * Index i holds the title of tab i; the array length is the menu count.
     */
    private final String[] titles;
    /**
     * Kept whole for the multi-grid panel; the list fields below are unpacked from it by
     * setFilterBean.
     */
    private FilterBean filterBean;
    /**
     * Final and set only in the constructor; onFilterDone checks it for null and logs instead of
     * calling it.
     */
    private final OnFilterDoneListener onFilterDoneListener;
    /**
     * Public, and also written by the setters below. The panel handlers call these directly, so
     * each callback a panel uses has to be set before that panel is clicked.
     */
    public OnPlaceCallbackListener onPlaceCallbackListener;
    public OnSecondPlaceCallbackListener onSecondPlaceCallbackListener;
    public OnPlaceDoubleCallbackListener OnPlaceDoubleCallbackListener;
    public OnMultiFilterCallbackListener onMultiFilterCallbackListener;
    public OnPriceCallbackListener onPriceCallbackListener;
    public OnSortCallbackListener onSortCallbackListener;
    /**
     * provinceBeanList feeds tab 1 as a nested tree through getChild, while pBeanList, cBeanList
     * and aBeanList feed tab 3 as flat lists linked by pid.
     */
    private List<ProvinceBean> provinceBeanList, pBeanList;
    private List<CityBean> cBeanList;
    private List<AreaBean> aBeanList;
    /**
     * Price items for the price grid and sort items for tab 0.
     */
    private List<InstitutionPriceBean> priceListData;
    private List<SortTitleBean> sortListData;

    /**
     * Left column of tab 2; each entry's child list fills the right column.
     */
    private List<FilterTypeBean> filterTypeBeanList;

    /**
     * Only stores the context, titles and done-listener; every data list and callback stays null
     * until its setter runs.
     */
    public DropMenuAdapter(Context mContext, String[] titles, OnFilterDoneListener onFilterDoneListener) {
        this.mContext = mContext;
        this.titles = titles;
        this.onFilterDoneListener = onFilterDoneListener;
    }

    @Override
    public int getMenuCount() {
        return titles.length;
    }

    @Override
    public String getMenuTitle(int position) {
        return titles[position];
    }

    /**
     * Tab 3 gets no bottom margin; every other index gets 140 dp converted to pixels by DpUtils.
     */
    @Override
    public int getBottomMargin(int position) {
        if (position == 3) {
            return 0;
        }
        return DpUtils.dpToPx(mContext,140);
    }

    /**
     * Builds a new panel on every call for indices 0 to 3, replacing the child looked up first;
     * for any other index it returns the container's existing child at that index, which is null
     * when there is none.
     */
    @Override
    public View getView(int position, FrameLayout parentContainer) {
        View selectView = parentContainer.getChildAt(position);
        switch (position) {

            case 0:
                //排序
                selectView = createSingleListView();
                break;
            case 1:
                //位置距离
                selectView = createThreeListView();
                break;
            case 2:
                //项目
                selectView = createDoubleListView();//选项目
                break;
            case 3:
                //选地区（多级列表）
                selectView=createSecondThreeListView();
                break;
        }
        return selectView;
    }

    /**
     * Reads the bean's lists once into fields; the builders read those fields when getView runs,
     * so this must be called before tab 1 or tab 3 is built, and a later call affects only panels
     * built afterwards.
     */
    public void setFilterBean(FilterBean filterBean) {
        this.filterBean = filterBean;
        provinceBeanList = filterBean.getProvince();
        pBeanList=filterBean.getP();
        cBeanList=filterBean.getC();
        aBeanList=filterBean.getA();

        priceListData = filterBean.getPrice();
    }

    /**
     * Must be set before tab 2 is built, since its builder reads the first entry.
     */
    public void setFilterTypeBeanList(List<FilterTypeBean> filterTypeBeanList) {
        this.filterTypeBeanList = filterTypeBeanList;
    }

    /**
     * Must be set before tab 0 is built.
     */
    public void setSortListData(List<SortTitleBean> sortListData) {
        this.sortListData = sortListData;
    }

    public void setOnPlaceCallbackListener(OnPlaceCallbackListener onPlaceCallbackListener) {
        this.onPlaceCallbackListener = onPlaceCallbackListener;
    }

    public void setOnSecondPlaceCallbackListener(OnSecondPlaceCallbackListener onSecondPlaceCallbackListener) {
        this.onSecondPlaceCallbackListener = onSecondPlaceCallbackListener;
    }

    /**
     * Sets the tab 2 callback; this setter has no set prefix and shares the field's name.
     */
    public void OnPlaceDoubleCallbackListener(OnPlaceDoubleCallbackListener OnPlaceDoubleCallbackListener) {
        this.OnPlaceDoubleCallbackListener = OnPlaceDoubleCallbackListener;
    }

    public void setOnMultiFilterCallbackListener(OnMultiFilterCallbackListener onMultiFilterCallbackListener) {
        this.onMultiFilterCallbackListener = onMultiFilterCallbackListener;
    }

    public void setOnPriceCallbackListener(OnPriceCallbackListener onPriceCallbackListener) {
        this.onPriceCallbackListener = onPriceCallbackListener;
    }

    public void setOnSortCallbackListener(OnSortCallbackListener onSortCallbackListener) {
        this.onSortCallbackListener = onSortCallbackListener;
    }

    /**
     * 顶部菜单三级联动列表（省-市-区列表）
     */

    private View createThreeListView() {
        // The three columns are chained builder calls on one ThreeListView; the handlers capture
        // this local to switch column visibility.
        final ThreeListView mThreeListView = new ThreeListView(mContext);
        mThreeListView.firstAdapter(new SimpleTextAdapter<ProvinceBean>(null, mContext) {

            @Override
            public String provideText(ProvinceBean provinceBean) {
                return provinceBean.getName();
            }

            @Override
            protected void initCheckedTextView(FilterCheckedTextView filterCheckedTextView) {
                filterCheckedTextView.setPadding(DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10));
            }
        }).secondAdapter(new SimpleTextAdapter<CityBean>(null, mContext) {

            @Override
            public String provideText(CityBean cityBean) {
                return cityBean.getName();
            }

            @Override
            protected void initCheckedTextView(FilterCheckedTextView filterCheckedTextView) {
                filterCheckedTextView.setPadding(DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10));
                filterCheckedTextView.setBackgroundResource(android.R.color.white);
            }
        }).thirdAdapter(new SimpleTextAdapter<AreaBean>(null, mContext) {

            @Override
            public String provideText(AreaBean areaBean) {
                return areaBean.getName();
            }

            @Override
            protected void initCheckedTextView(FilterCheckedTextView filterCheckedTextView) {
                filterCheckedTextView.setPadding(DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10));
                filterCheckedTextView.setBackgroundResource(android.R.color.white);
            }
        }).onFirstListItemClickListener(new ThreeListView.OnFirstListItemClickListener<ProvinceBean, CityBean, AreaBean>() {

            @Override
            public List<CityBean> onFistListItemClick(ProvinceBean provinceBean, int position) {
                ArrayList<CityBean> cityBeanList = provinceBean.getChild();
                // Hides the area column left from an earlier pick and shows the city column before
                // the new cities load.
                mThreeListView.getThirdListView().setVisibility(View.INVISIBLE);
                mThreeListView.getSecondListView().setVisibility(View.VISIBLE);
                // A province with no cities is a final choice: its name fills all three string
                // slots of the callback, its id is reported, and onFilterDone runs. Otherwise the
                // title becomes "全国" and the returned cities fill the second column without
                // closing.
                if (CommonUtil.isEmpty(cityBeanList)) {

                    // FilterUtils.instance() is shared state; every handler that writes it
                    // overwrites the names, sets position to 0 and sets positionTitle to the text
                    // chosen for that case.
                    FilterUtils.instance().ThreeListfirst = provinceBean.getName();
                    FilterUtils.instance().position = 0;
                    FilterUtils.instance().positionTitle = provinceBean.getName();
                    //顶部菜单刷新
                    onPlaceCallbackListener.onPlaceCallbackListener(provinceBean.getName(), provinceBean.getId(), provinceBean.getName(), provinceBean.getName());
                    onFilterDone(0);//筛选单列表项之后收回下拉菜单
                    return cityBeanList;
                }
                FilterUtils.instance().ThreeListfirst = provinceBean.getName();
                FilterUtils.instance().position = 0;
                FilterUtils.instance().positionTitle = "全国";
                return cityBeanList;
            }
        }).onSecondListItemClickListener(new ThreeListView.OnSecondListItemClickListener<ProvinceBean, CityBean, AreaBean>() {
            @Override
            public List<AreaBean> onSecondListItemClick(ProvinceBean provinceBean, CityBean cityBean, int position) {
                // A city click already reports the city with an empty area and calls onFilterDone,
                // while still returning its areas for the third column.
                ArrayList<AreaBean> areaBeanList = cityBean.getChild();
                FilterUtils.instance().ThreeListfirst = provinceBean.getName();
                FilterUtils.instance().ThreeListsecond = cityBean.getName();
                FilterUtils.instance().position = 0;
                FilterUtils.instance().positionTitle = cityBean.getName();
                //顶部菜单刷新
                onPlaceCallbackListener.onPlaceCallbackListener(provinceBean.getName(), cityBean.getId(), cityBean.getName(), "");
                onFilterDone(0);//筛选单列表项之后收回下拉菜单
                return areaBeanList;
            }
        }).onThirdListItemClickListener(new ThreeListView.OnThirdListItemClickListener<ProvinceBean, CityBean, AreaBean>() {
            @Override
            public void onThreelistItemClick(ProvinceBean provinceBean, CityBean cityBean, AreaBean areaBean) {
                // Both branches record the same names and send the same callback; they differ only
                // in the title, which is the city name for the id-0 "不限" entry and the area name
                // otherwise.
                if (areaBean.getId() == 0) {
                    //不限
                    FilterUtils.instance().ThreeListfirst = provinceBean.getName();
                    FilterUtils.instance().ThreeListsecond = cityBean.getName();
                    FilterUtils.instance().ThreeListThrid = areaBean.getName();
                    FilterUtils.instance().position = 0;
                    FilterUtils.instance().positionTitle = cityBean.getName();
                    //顶部菜单刷新
                    onPlaceCallbackListener.onPlaceCallbackListener(provinceBean.getName(), cityBean.getId(), cityBean.getName(), areaBean.getName());
                    onFilterDone(0);//筛选单列表项之后收回下拉菜单

                } else {
                    FilterUtils.instance().ThreeListfirst = provinceBean.getName();
                    FilterUtils.instance().ThreeListsecond = cityBean.getName();
                    FilterUtils.instance().ThreeListThrid = areaBean.getName();
                    FilterUtils.instance().position = 0;
                    FilterUtils.instance().positionTitle = areaBean.getName();
                    //顶部菜单刷新
                    onPlaceCallbackListener.onPlaceCallbackListener(provinceBean.getName(), cityBean.getId(), cityBean.getName(), areaBean.getName());
                    onFilterDone(0);//筛选单列表项之后收回下拉菜单
                }

            }
        });

        // Preloads the city column with the first province's children, so provinceBeanList must be
        // non-empty here.
        mThreeListView.setFirstList(provinceBeanList, -1);
        mThreeListView.setSecondList(provinceBeanList.get(0).getChild(), -1);
        mThreeListView.getFirstListView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_c_fafafa));
        mThreeListView.getSecondListView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_c_fafafa));
        return mThreeListView;
    }

    /**
     * 顶部菜单三级联动列表(p-c-a)
     */

    private View createSecondThreeListView() {
        final ThreeListView mThreeListView = new ThreeListView(mContext);
        mThreeListView.firstAdapter(new SimpleTextAdapter<ProvinceBean>(null, mContext) {

            @Override
            public String provideText(ProvinceBean provinceBean) {
                return provinceBean.getName();
            }

            @Override
            protected void initCheckedTextView(FilterCheckedTextView filterCheckedTextView) {
                filterCheckedTextView.setPadding(DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10));
            }
        }).secondAdapter(new SimpleTextAdapter<CityBean>(null, mContext) {

            @Override
            public String provideText(CityBean cityBean) {
                return cityBean.getName();
            }

            @Override
            protected void initCheckedTextView(FilterCheckedTextView filterCheckedTextView) {
                filterCheckedTextView.setPadding(DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10));
                filterCheckedTextView.setBackgroundResource(android.R.color.white);
            }
        }).thirdAdapter(new SimpleTextAdapter<AreaBean>(null, mContext) {

            @Override
            public String provideText(AreaBean areaBean) {
                return areaBean.getName();
            }

            @Override
            protected void initCheckedTextView(FilterCheckedTextView filterCheckedTextView) {
                filterCheckedTextView.setPadding(DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10), DpUtils.dpToPx(mContext,10));
                filterCheckedTextView.setBackgroundResource(android.R.color.white);
            }
        }).onFirstListItemClickListener(new ThreeListView.OnFirstListItemClickListener<ProvinceBean, CityBean, AreaBean>() {

            @Override
            public List<CityBean> onFistListItemClick(ProvinceBean provinceBean, int position) {
                List<CityBean> cityBeanList = new ArrayList<>();
                // Cities are not nested here: they are picked from cBeanList by comparing each pid
                // string with the province id as text, for example province id 12 selects cities
                // whose pid is "12".
                String pId = String.valueOf(provinceBean.getId());
                for (int j = 0; j < cBeanList.size(); j++) {
                    if (cBeanList.get(j).getPid().equals(pId)) {
                        cityBeanList.add(cBeanList.get(j));
                    }
                }
                mThreeListView.getThirdListView().setVisibility(View.INVISIBLE);
                mThreeListView.getSecondListView().setVisibility(View.VISIBLE);
                // A non-zero province with no matching cities is a final choice, reported with 0
                // as the second argument and the province id last.
                if (CommonUtil.isEmpty(cityBeanList) && provinceBean.getId() != 0) {

                    FilterUtils.instance().ThreeListfirst = provinceBean.getName();
                    FilterUtils.instance().position = 0;
                    FilterUtils.instance().positionTitle = provinceBean.getName();
                    //顶部菜单刷新
                    onSecondPlaceCallbackListener.onSecondPlaceCallbackListener(provinceBean.getName(), 0, provinceBean.getName(),provinceBean.getId());
                    onFilterDone(0);//筛选单列表项之后收回下拉菜单

                }
                // Province id 0 counts as the whole country: it is reported with the title "全国"
                // and both child columns are hidden, even though the filtered city list is still
                // returned.
                if (provinceBean.getId() == 0) {
                    FilterUtils.instance().ThreeListfirst = provinceBean.getName();
                    FilterUtils.instance().position = 0;
                    FilterUtils.instance().positionTitle = "全国";
                    //顶部菜单刷新
                    onSecondPlaceCallbackListener.onSecondPlaceCallbackListener(provinceBean.getName(), 0, provinceBean.getName(),provinceBean.getId());
                    onFilterDone(0);//筛选单列表项之后收回下拉菜单
                    mThreeListView.getSecondListView().setVisibility(View.INVISIBLE);
                    mThreeListView.getThirdListView().setVisibility(View.INVISIBLE);
                }
                return cityBeanList;
            }
        }).onSecondListItemClickListener(new ThreeListView.OnSecondListItemClickListener<ProvinceBean, CityBean, AreaBean>() {
            @Override
            public List<AreaBean> onSecondListItemClick(ProvinceBean provinceBean, CityBean cityBean, int position) {
                List<AreaBean> areaBeanList = new ArrayList<>();
                // Areas are matched the same way, comparing each pid with the city id as text.
                String cId = String.valueOf(cityBean.getId());
                for (int j = 0; j < aBeanList.size(); j++) {
                    if (aBeanList.get(j).getPid().equals(cId)) {
                        areaBeanList.add(aBeanList.get(j));
                    }
                }
                // A "不限" entry with id 0 and the city id as pid is inserted at index 0, so the
                // third column always starts with it; the third-column handler recognises it by
                // that id.
                AreaBean areaBean = new AreaBean();
                areaBean.setName("不限");
                areaBean.setId(0);
                areaBean.setPid(cId);

                areaBeanList.add(0,areaBean);
                // Shown here and hidden again below when the city id is 0.
                mThreeListView.getThirdListView().setVisibility(View.VISIBLE);
                if (CommonUtil.isEmpty(areaBeanList)) {
                    if (cityBean.getId()==0){
                        FilterUtils.instance().ThreeListfirst = provinceBean.getName();
                        FilterUtils.instance().ThreeListsecond = cityBean.getName();
                        FilterUtils.instance().position = 0;
                        FilterUtils.instance().positionTitle = cityBean.getName();
                        //顶部菜单刷新
                        onSecondPlaceCallbackListener.onSecondPlaceCallbackListener(provinceBean.getName(), cityBean.getId(), cityBean.getName(),cityBean.getId());
                        onFilterDone(0);//筛选单列表项之后收回下拉菜单
                    }else {
                        FilterUtils.instance().ThreeListfirst = provinceBean.getName();
                        FilterUtils.instance().ThreeListsecond = cityBean.getName();
                        FilterUtils.instance().position = 0;
                        FilterUtils.instance().positionTitle = cityBean.getName();
                        //顶部菜单刷新
                        onSecondPlaceCallbackListener.onSecondPlaceCallbackListener(provinceBean.getName(), cityBean.getId(), cityBean.getName(),cityBean.getId());
                        onFilterDone(0);//筛选单列表项之后收回下拉菜单
                    }

                }
                // City id 0 stands for the whole province: the title becomes the province name,
                // onFilterDone runs before the callback in this case, and the area column is
                // hidden after being shown above.
                if (cityBean.getId() == 0) {
                    FilterUtils.instance().ThreeListfirst = provinceBean.getName();
                    FilterUtils.instance().ThreeListsecond = cityBean.getName();
                    FilterUtils.instance().position = 0;
                    FilterUtils.instance().positionTitle = provinceBean.getName();
                    //顶部菜单刷新
                    onFilterDone(0);//筛选单列表项之后收回下拉菜单
                    onSecondPlaceCallbackListener.onSecondPlaceCallbackListener(provinceBean.getName(), 0, cityBean.getName(),cityBean.getId());
                    mThreeListView.getThirdListView().setVisibility(View.INVISIBLE);
                }
                return areaBeanList;
            }
        }).onThirdListItemClickListener(new ThreeListView.OnThirdListItemClickListener<ProvinceBean, CityBean, AreaBean>() {
            @Override
            public void onThreelistItemClick(ProvinceBean provinceBean, CityBean cityBean, AreaBean areaBean) {
                // For the "不限" entry the callback gets the city name first and the entry's pid,
                // which is the city id as text, third; for a real area it gets the province name
                // first and the area name third.
                if (areaBean.getId() == 0) {
                    //不限
                    FilterUtils.instance().ThreeListfirst = provinceBean.getName();
                    FilterUtils.instance().ThreeListsecond = cityBean.getName();
                    FilterUtils.instance().ThreeListThrid = areaBean.getName();
                    FilterUtils.instance().position = 0;
                    FilterUtils.instance().positionTitle = cityBean.getName();
                    //顶部菜单刷新
                    onSecondPlaceCallbackListener.onSecondPlaceCallbackListener(cityBean.getName(), cityBean.getId(), areaBean.getPid(),areaBean.getId());
                    onFilterDone(0);//筛选单列表项之后收回下拉菜单

                } else {
                    FilterUtils.instance().ThreeListfirst = provinceBean.getName();
                    FilterUtils.instance().ThreeListsecond = cityBean.getName();
                    FilterUtils.instance().ThreeListThrid = areaBean.getName();
                    FilterUtils.instance().position = 0;
                    FilterUtils.instance().positionTitle = areaBean.getName();
                    //顶部菜单刷新
                    onSecondPlaceCallbackListener.onSecondPlaceCallbackListener(provinceBean.getName(), cityBean.getId(), areaBean.getName(),areaBean.getId());
                    onFilterDone(0);//筛选单列表项之后收回下拉菜单
                }

            }
        });

        // Only the province column is filled up front; unlike tab 1 no city list is preloaded, so
        // the second column waits for a province click.
        mThreeListView.setFirstList(pBeanList, 0);
        mThreeListView.getFirstListView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_c_fafafa));
        return mThreeListView;
    }

    /**
     * 多个九宫格（综合筛选）
     */
    private View createMutiGrid() {
        MultiGridView mMultiGridView = new MultiGridView(mContext);
        // The grid gets the whole filterBean and the same done-listener this adapter holds, and
        // build() runs in the chain before the confirm listener is attached.
        mMultiGridView.setFilterBean(filterBean).setOnFilterDoneListener(onFilterDoneListener)
                .build().setOnMultiGridViewClick(new MultiGridView.OnMultiGridViewCallbackListener() {
            @Override
            public void onSureClickListener(int ageMin, int ageMax, int genderType, int medicalHistoryType, String desc) {
                // Logs the confirmed values, forwards them to the multi-filter callback, then
                // calls onFilterDone with index 1.
                MLog.e("MultiGridView回调给==DropMenuAdapter的结果==", ageMin,
                        ageMax, genderType, medicalHistoryType, desc);
                onMultiFilterCallbackListener.onMultiFilterCallbackListener(ageMin, ageMax, genderType, medicalHistoryType, desc);
                onFilterDone(1);//筛选单列表项之后收回下拉菜单
            }
        });
        return mMultiGridView;
    }


    /**
     * 单个九宫格（价格）
     */
    private View createSingleGridView() {
        SingleGridView priceGridView = new SingleGridView<InstitutionPriceBean>(mContext).adapter(new SimpleTextAdapter<InstitutionPriceBean>(null, mContext) {

            @Override
            public String provideText(InstitutionPriceBean institutionPriceBean) {
                return institutionPriceBean.getName();
            }

            @Override
            protected void initCheckedTextView(FilterCheckedTextView filterCheckedTextView) {
                // Padding goes only on top and bottom, with centred text and the reset-style
                // drawable as background.
                filterCheckedTextView.setPadding(0, DpUtils.dpToPx(context,10), 0, DpUtils.dpToPx(context,10));
                filterCheckedTextView.setGravity(Gravity.CENTER);
                filterCheckedTextView.setBackgroundResource(R.drawable.filter_btn_reset_style);
            }

        }).onSingleGridViewClick(new SingleGridView.OnSingleGridViewClickListener<InstitutionPriceBean>() {

            @Override
            public void onSingleGridViewCallback(InstitutionPriceBean institutionPriceBean) {

                // Forwards the item's id, parent name and name, then calls onFilterDone with index
                // 2.
                onPriceCallbackListener.onPriceCallbackListener(institutionPriceBean.getId(), institutionPriceBean.getParentName(), institutionPriceBean.getName());
                onFilterDone(2);//筛选单列表项之后收回下拉菜单
            }

        });
        // priceListData comes from setFilterBean, so that setter has to run first.
        priceGridView.setList(priceListData, -1);
        return priceGridView;
    }

    /**
     * 单个列表（排序）
     */
    private View createSingleListView() {

        SingleListView singleListView = new SingleListView<SortTitleBean>(mContext).setSingleListAdapter(new SimpleTextAdapter<SortTitleBean>(null, mContext) {

            @Override
            public String provideText(SortTitleBean sortTitleBean) {
                return sortTitleBean.getName();
            }

            @Override
            protected void initCheckedTextView(FilterCheckedTextView filterCheckedTextView) {
                // 15 dp on the left, top and bottom, none on the right.
                int padding = DpUtils.dpToPx(mContext,15);
                filterCheckedTextView.setPadding(padding, padding, 0, padding);
            }
        }).onSingleListClick(new SingleListView.OnSingleListClickListener<SortTitleBean>() {
            @Override
            public void onSingleListCallback(SortTitleBean sortTitleBean) {
                // Starts empty and takes the id only when it is non-empty, so an empty id reaches
                // the callback as an empty string.
                String sortStr="";
                if (!sortTitleBean.getId().isEmpty()){
                    sortStr=sortTitleBean.getId();
                }
                onSortCallbackListener.onSortCallbackListener(sortStr);
                onFilterDone(0);//筛选单列表项之后收回下拉菜单

            }
        });
        // sortListData comes from setSortListData.
        singleListView.setList(sortListData, -1);
        return singleListView;
    }

    /*
     * 筛选单列表筛选结果回调时收回下拉菜单  调用接口监听*/
    private void onFilterDone(int position) {
        // Maps the index to a fixed title text: 0 to 3 each have their own text, any other index
        // gets a fallback text, and the third argument is always empty. Without a listener it only
        // logs.
        if (onFilterDoneListener != null) {
            if (position == 0) {

                onFilterDoneListener.onFilterDone(0, "受欢迎度", "");

            } else if (position == 1) {
                onFilterDoneListener.onFilterDone(1, "位置距离", "");

            } else if (position == 3) {
                onFilterDoneListener.onFilterDone(3, "地 区", "");

            } else if (position == 2) {
                onFilterDoneListener.onFilterDone(2, "项 目", "");
            } else {
                onFilterDoneListener.onFilterDone(position, "代码错误", "");
            }
        } else {
            MLog.e("DropMenuAdapter中设置的监听不起作用--onFilterDoneListener==null");
        }
    }

    /**
     * 筛选双列表项目
     */
    private View createDoubleListView() {
        DoubleListView doubleListView = new DoubleListView<FilterTypeBean, LinkageSonBean>(mContext)
                .leftAdapter(new SimpleTextAdapter<FilterTypeBean>(null, mContext) {
                    @Override
                    public String provideText(FilterTypeBean filterDoubleListBean) {
                        // The left column shows the desc field; the right column shows getName.
                        return filterDoubleListBean.desc;
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView filterCheckedTextView) {
                    }
                })
                .rightAdapter(new SimpleTextAdapter<LinkageSonBean>(null, mContext) {
                    @Override
                    public String provideText(LinkageSonBean filterDoubleListListBean) {
                        return filterDoubleListListBean.getName();
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView filterCheckedTextView) {
                        filterCheckedTextView.setBackgroundResource(android.R.color.white);
                    }

                }).onLeftItemClickListener(new DoubleListView.OnLeftItemClickListener<FilterTypeBean, LinkageSonBean>() {

                    @Override
                    public List<LinkageSonBean> provideRightList(FilterTypeBean filterDoubleListBean, int position) {
                        // Returns the clicked type's child list for the right column. A type
                        // without children is a final choice: it is recorded with an empty right
                        // value and onFilterDone runs with index 0, but no tab 2 callback is sent.
                        List<LinkageSonBean> filterDoubleListListBeanList = filterDoubleListBean.child;
                        //如果双级联动中左侧item没有子级数据
                        if (CommonUtil.isEmpty(filterDoubleListListBeanList)) {
                            FilterUtils.instance().doubleListLeft = filterDoubleListBean.desc;
                            FilterUtils.instance().doubleListRight = "";
                            FilterUtils.instance().position = 0;
                            FilterUtils.instance().positionTitle = filterDoubleListBean.desc;

                            onFilterDone(0);//筛选双列表或者双级联动之后收回下拉菜单

                        }
                        return filterDoubleListListBeanList;
                    }
                }).onRightItemClickListener(new DoubleListView.OnRightItemClickListener<FilterTypeBean, LinkageSonBean>() {
                    @Override
                    public void onRightItemClick(FilterTypeBean filterDoubleListBean, LinkageSonBean filterDoubleListListBean) {
                        // Records both names, sets the title to the right item's name, then sends
                        // the tab 2 callback and calls onFilterDone with index 2.
                        FilterUtils.instance().doubleListLeft = filterDoubleListBean.desc;
                        FilterUtils.instance().doubleListRight = filterDoubleListListBean.getName();
                        FilterUtils.instance().position = 0;
                        FilterUtils.instance().positionTitle = filterDoubleListListBean.getName();

                        OnPlaceDoubleCallbackListener.OnPlaceDoubleCallbackListener(filterDoubleListBean.desc,filterDoubleListListBean.getName(),filterDoubleListListBean.getId());
                        onFilterDone(2);//筛选双列表或者双级联动之后收回下拉菜单

                    }
                });

        doubleListView.setLeftList(filterTypeBeanList, -1);
        // Preloads the right column with the first type's children, so filterTypeBeanList must be
        // non-empty.
        doubleListView.setRightList(filterTypeBeanList.get(0).child, -1);
        doubleListView.getLeftListView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_c_fafafa));
        return doubleListView;
    }

}

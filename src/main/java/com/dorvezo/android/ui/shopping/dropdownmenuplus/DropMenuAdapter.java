/*
 * Supplies a four-tab drop-down filter menu: the menu asks for a tab count, titles, bottom margins
 * and a freshly built content view for each tab index. Tab 0 is a single sort list, tab 1 a
 * province, city and area cascade, tab 2 a price grid with a custom-range dialog, and tab 3 a
 * two-level category list. Most finished choices update the shared FilterUtils instance where the
 * handler does so, call the matching per-tab callback, and then report the tab to the
 * OnFilterDoneListener through onFilterDone. The data setters and callback setters must be called
 * before the menu asks for a view, since the builders and click handlers read those fields
 * directly.
 */
package com.dorvezo.android.ui.shopping.dropdownmenuplus;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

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
import com.dorvezo.android.ui.hospital.menu.filter.typeview.SingleGridView;
import com.dorvezo.android.ui.hospital.menu.filter.typeview.SingleListView;
import com.dorvezo.android.ui.hospital.menu.filter.typeview.ThreeListView;
import com.dorvezo.android.ui.hospital.menu.filter.util.CommonUtil;
import com.dorvezo.android.ui.hospital.menu.filter.util.DpUtils;
import com.dorvezo.android.ui.hospital.menu.filter.util.FilterUtils;
import com.dorvezo.android.ui.hospital.menu.filter.util.MLog;
import com.dorvezo.android.ui.hospital.menu.filter.view.FilterCheckedTextView;

import java.util.List;

public class DropMenuAdapter implements MenuAdapter {
    /**
     * Public callback fields, each normally set through its setter; the click handlers call them
     * directly, so each must be set before a choice on its tab is made.
     */
    public OnSortCallbackListener onSortCallbackListener;
    public OnPriceCallbackListener onPriceCallbackListener;
    public OnPlaceCallbackListener onPlaceCallbackListener;
    /**
     * Named like its interface; it is assigned by the method of the same name further down.
     */
    public OnPlaceDoubleCallbackListener OnPlaceDoubleCallbackListener;
    private final Context mContext;
    /**
     * Tab titles: their count is the menu count and entry i is the title of tab i.
     */
    private final String[] titles;
    private List<FilterTypeBean> filterTypeBeanList;
    private List<ProvinceBean> provinceBeanList;
    private List<SortTitleBean> sortListData;
    private FilterBean filterBean;
    private List<InstitutionPriceBean> priceListData;
    /**
     * May be null, in which case onFilterDone only logs instead of reporting.
     */
    private final OnFilterDoneListener onFilterDoneListener;

    /**
     * The data lists start null and are filled later through the setters.
     */
    public DropMenuAdapter(Context context, String[] titles, OnFilterDoneListener onFilterDoneListener) {
        this.mContext = context;
        this.titles = titles;
        this.onFilterDoneListener = onFilterDoneListener;
    }

    @Override
    public int getMenuCount() {
        return titles.length;
    }

    @Override
    public String getMenuTitle(int position) {
        // The array is indexed directly, so the position must lie within titles.
        return titles[position];
    }

    @Override
    public int getBottomMargin(int position) {
        // Tab 3 has zero bottom margin; every other index, including ones beyond 3, gets 140 dp
        // converted to pixels for the display density.
        if (position == 3) {
            return 0;
        } else {
            return DpUtils.dpToPx(mContext, 140);
        }
    }

    @Override
    public View getView(int position, FrameLayout parentContainer) {
        // Tabs 0 to 3 get a newly built view on every call; for any other index the container's
        // existing child at that index is returned, which is null when there is none.
        View view = parentContainer.getChildAt(position);
        switch (position) {
            case 0:
                view = createSingleListView();
                break;
            case 1:
                view = createThreeListView();
                break;
            case 2:
                view = createSingleGridView();
                break;
            case 3:
                view = createDoubleListView();
                break;
            default:
                break;
        }

        return view;
    }


    /**
     * Takes the province tree for tab 1 and the price entries for tab 2 from the bean; it must run
     * before those tabs' views are built, and a null bean throws here.
     */
    public void setFilterBean(FilterBean filterBean) {
        this.filterBean = filterBean;
        provinceBeanList = filterBean.getProvince();
        priceListData = filterBean.getPrice();
    }

    /**
     * Categories for tab 3; the builder reads entry 0's children, so this list must be non-null
     * and non-empty.
     */
    public void setFilterTypeBeanList(List<FilterTypeBean> filterTypeBeanList) {
        this.filterTypeBeanList = filterTypeBeanList;
    }

    public void setSortListData(List<SortTitleBean> sortListData) {
        this.sortListData = sortListData;
    }
    public void setOnPlaceCallbackListener(OnPlaceCallbackListener onPlaceCallbackListener) {
        this.onPlaceCallbackListener = onPlaceCallbackListener;
    }

    /**
     * Setter for the tab 3 callback despite its name.
     */
    public void OnPlaceDoubleCallbackListener(DropMenuAdapter.OnPlaceDoubleCallbackListener onPlaceDoubleCallbackListener) {
        OnPlaceDoubleCallbackListener = onPlaceDoubleCallbackListener;
    }

    public interface OnPlaceCallbackListener {
       /**
        * Receives the province name, the city id and name, and the area name, which is empty when
        * the choice ended at the city column.
        */
       void onPlaceCallbackListener(String firstList,int cityId,String CityName,String threeListThrid);
    }

    public interface OnPlaceDoubleCallbackListener {
        /**
         * Receives the category desc, the sub-entry name and the sub-entry id.
         */
        void OnPlaceDoubleCallbackListener(String leftListStr,String rightListStr,int spid);

    }
    public void setOnPriceCallbackListener(OnPriceCallbackListener onPriceCallbackListener) {
        this.onPriceCallbackListener = onPriceCallbackListener;
    }

    public interface OnPriceCallbackListener {
        /**
         * Receives either a preset entry's id and name, or, for a custom range, an id such as
         * 100_500 and a text such as 100-500元.
         */
        void onPriceCallbackListener(String id,String textName);
    }

    public void setOnSortCallbackListener(OnSortCallbackListener onSortCallbackListener) {
        this.onSortCallbackListener = onSortCallbackListener;
    }

    public interface OnSortCallbackListener {
        /**
         * Receives the chosen sort entry's id.
         */
        void onSortCallbackListener(String sortTitle);
    }

    //城市选择
    private View createThreeListView() {
        // Builds the three-column place picker: each column shows the bean's name with 10 dp
        // padding on all sides, and the second and third columns give their items a white
        // background against the tinted list backgrounds set below.
        ThreeListView<ProvinceBean, CityBean, AreaBean> threeListView = new ThreeListView<ProvinceBean, CityBean, AreaBean>(mContext)
                .firstAdapter(new SimpleTextAdapter<ProvinceBean>(null, mContext) {
                    @Override
                    public String provideText(ProvinceBean provinceBean) {
                        return provinceBean.getName();
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                        checkedTextView.setPadding(DpUtils.dpToPx(mContext, 10),
                                DpUtils.dpToPx(mContext, 10),
                                DpUtils.dpToPx(mContext, 10),
                                DpUtils.dpToPx(mContext, 10));
                    }
                })
                .secondAdapter(new SimpleTextAdapter<CityBean>(null, mContext) {
                    @Override
                    public String provideText(CityBean cityBean) {
                        return cityBean.getName();
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                        checkedTextView.setPadding(DpUtils.dpToPx(mContext, 10),
                                DpUtils.dpToPx(mContext, 10),
                                DpUtils.dpToPx(mContext, 10),
                                DpUtils.dpToPx(mContext, 10));
                        checkedTextView.setBackgroundResource(android.R.color.white);
                    }
                })
                .thirdAdapter(new SimpleTextAdapter<AreaBean>(null, mContext) {
                    @Override
                    public String provideText(AreaBean areaBean) {
                        return areaBean.getName();
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                        checkedTextView.setPadding(DpUtils.dpToPx(mContext, 10),
                                DpUtils.dpToPx(mContext, 10),
                                DpUtils.dpToPx(mContext, 10),
                                DpUtils.dpToPx(mContext, 10));
                        checkedTextView.setBackgroundResource(android.R.color.white);
                    }
                })
                .onFirstListItemClickListener(new ThreeListView.OnFirstListItemClickListener<ProvinceBean, CityBean, AreaBean>() {
                    @Override
                    public List<CityBean> onFistListItemClick(ProvinceBean value, int position) {
                        // Choosing a province only fills the second column with its cities;
                        // FilterUtils records the province name and the fixed title string, but
                        // nothing is reported as done.
                        List<CityBean> cityBeans = value.getChild();
                        FilterUtils.instance().ThreeListfirst = value.getName();
                        FilterUtils.instance().position = 0;
                        FilterUtils.instance().positionTitle = "全国";
                        return cityBeans;
                    }
                })
                .onSecondListItemClickListener(new ThreeListView.OnSecondListItemClickListener<ProvinceBean, CityBean, AreaBean>() {
                    @Override
                    public List<AreaBean> onSecondListItemClick(ProvinceBean firstBean, CityBean secondBean, int position) {
                        // A city choice already completes the filter: the callback gets an empty
                        // area name and tab 1 is reported done. FilterUtils is written first, so
                        // it holds this choice when both calls run.
                        List<AreaBean> thirdList = secondBean.getChild();
                        FilterUtils.instance().ThreeListfirst = firstBean.getName();
                        FilterUtils.instance().ThreeListsecond = secondBean.getName();
                        FilterUtils.instance().position = 0;
                        FilterUtils.instance().positionTitle = secondBean.getName();
                        onPlaceCallbackListener.onPlaceCallbackListener(firstBean.getName(),secondBean.getId(),secondBean.getName(),"");
                        onFilterDone(1);
                        return thirdList;
                    }
                })
                .onThirdListItemClickListener(new ThreeListView.OnThirdListItemClickListener<ProvinceBean, CityBean, AreaBean>() {
                    @Override
                    public void onThreelistItemClick(ProvinceBean firstBean, CityBean secondBean, AreaBean thirdBean) {
                        // With area id 0 the shown title keeps the city name; any other id uses
                        // the area name. For example, an area with id 0 under city X gives title
                        // X, while an area with id 5 named Y gives title Y. Both branches store
                        // all three names, pass the same callback arguments and report tab 1 done.
                        if(thirdBean.getId() == 0){
                            FilterUtils.instance().ThreeListfirst = firstBean.getName();
                            FilterUtils.instance().ThreeListsecond = secondBean.getName();
                            FilterUtils.instance().ThreeListThrid = thirdBean.getName();
                            FilterUtils.instance().position = 0;
                            FilterUtils.instance().positionTitle = secondBean.getName();
                            onPlaceCallbackListener.onPlaceCallbackListener(firstBean.getName(),secondBean.getId(),secondBean.getName(),thirdBean.getName());
                            onFilterDone(1);
                        }else{
                            FilterUtils.instance().ThreeListfirst = firstBean.getName();
                            FilterUtils.instance().ThreeListsecond = secondBean.getName();
                            FilterUtils.instance().ThreeListThrid = thirdBean.getName();
                            FilterUtils.instance().position = 0;
                            FilterUtils.instance().positionTitle = thirdBean.getName();
                            onPlaceCallbackListener.onPlaceCallbackListener(firstBean.getName(),secondBean.getId(),secondBean.getName(),thirdBean.getName());
                            onFilterDone(1);
                        }
                    }
                });
        // Starts with every province, no selection (-1), and the first province's cities in column
        // two; provinceBeanList must be set and non-empty, or get(0) throws.
        threeListView.setFirstList(provinceBeanList, -1);
        threeListView.setSecondList(provinceBeanList.get(0).getChild(), -1);
        // Only the first two columns get the light tint; the third keeps its default background.
        threeListView.getFirstListView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_c_fafafa));
        threeListView.getSecondListView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_c_fafafa));
        return threeListView;
    }

    //价格选择
    private View createSingleGridView() {
        // Price grid: items are centred, padded 10 dp top and bottom, and drawn on the
        // reset-button drawable.
        SingleGridView<InstitutionPriceBean> singleGridView = new SingleGridView<InstitutionPriceBean>(mContext)
                .adapter(new SimpleTextAdapter<InstitutionPriceBean>(null, mContext) {
                    @Override
                    public String provideText(InstitutionPriceBean gridTitleBean) {
                        return gridTitleBean.getName();
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                        checkedTextView.setPadding(0, DpUtils.dpToPx(context, 10), 0, DpUtils.dpToPx(context, 10));
                        checkedTextView.setGravity(Gravity.CENTER);
                        checkedTextView.setBackgroundResource(R.drawable.filter_btn_reset_style);
                    }
                })
                .onSingleGridViewClick(new SingleGridView.OnSingleGridViewClickListener<InstitutionPriceBean>() {
                    @Override
                    public void onSingleGridViewCallback(InstitutionPriceBean gridTitleBean) {
                        // An entry with a null id opens the custom range dialog instead of
                        // finishing, and the tab is then reported done only from the dialog's
                        // confirm button; any other entry passes its id and name straight to the
                        // callback.
                        if (gridTitleBean.getId()==null){
                            showDialog(mContext,R.layout.item_price_drop_down);
                        }else {
                            onPriceCallbackListener.onPriceCallbackListener(gridTitleBean.getId(),gridTitleBean.getName());
                            onFilterDone(2);
                        }
                    }
                });
        // No entry starts selected.
        singleGridView.setList(priceListData, -1);
        return singleGridView;
    }

    /**
     * Builds a full-width dialog anchored to the bottom from the given layout, which must contain
     * the low_price, high_price, price_reset and price_sure views. The parameter shadows the
     * field, which is why the toast reaches the field through DropMenuAdapter.this.
     */
    private void showDialog(Context mContext, int item_price_drop_down) {
        View view = View.inflate(mContext, item_price_drop_down, null);
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);//设置弹窗位置
        dialog.show();
        EditText lowprice = view.findViewById(R.id.low_price);
        EditText highprice = view.findViewById(R.id.high_price);
        Button btnReset = view.findViewById(R.id.price_reset);
        Button btnSure = view.findViewById(R.id.price_sure);

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String info = lowprice.getText().toString();
                String highinfo = highprice.getText().toString();
                // Both fields must be non-empty; otherwise a toast asks for a range and the dialog
                // stays open. Only emptiness is checked, so the two texts are joined as typed.
                if (info.isEmpty()||highinfo.isEmpty()){
                    Toast.makeText(DropMenuAdapter.this.mContext, "请确定价格范围", Toast.LENGTH_SHORT).show();
                }else {
                    // Low 100 and high 500 give id 100_500 and text 100-500元; the callback and the
                    // done report both run before the dialog closes.
                    String id = info+"_"+highinfo;
                    String tetx = info+"-"+highinfo+"元";
                    onPriceCallbackListener.onPriceCallbackListener(id,tetx);
                    onFilterDone(2);
                    dialog.dismiss();
                }

            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only clears both fields; the dialog stays open and no callback runs.
                lowprice.setText("");
                highprice.setText("");

            }
        });
    }

    //排序选择
    private View createSingleListView() {

        // Sort list: each item shows the bean's name with 15 dp padding on the left, top and
        // bottom and none on the right.
        SingleListView<SortTitleBean> singleListView = new SingleListView<SortTitleBean>(mContext)
                .setSingleListAdapter(
                        new SimpleTextAdapter<SortTitleBean>(null, mContext) {
                            @Override
                            public String provideText(SortTitleBean sortTitleBean) {
                                return sortTitleBean.getName();
                            }

                            @Override
                            protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                                int padding = DpUtils.dpToPx(mContext, 15);
                                checkedTextView.setPadding(padding, padding, 0, padding);
                            }
                        }
                )
                .onSingleListClick(new SingleListView.OnSingleListClickListener<SortTitleBean>() {
                    @Override
                    public void onSingleListCallback(SortTitleBean sortTitleBean) {
                        String sortTitle="";
                        // Because sortTitle starts empty, the callback always receives the entry's
                        // id, whether empty or not; the id must be non-null since isEmpty is
                        // called on it.
                        if (!sortTitleBean.getId().isEmpty()) {
                            sortTitle = sortTitleBean.getId() ;
                        }
                        onSortCallbackListener.onSortCallbackListener(sortTitle);
                        onFilterDone(0);
                    }

                });
                // No entry starts selected; the list is whatever setSortListData stored.
                singleListView.setList(sortListData, -1);
        return singleListView;
    }
    /**
     * Maps a tab index to its fixed title and reports it with an empty urlValue; indexes 0 to 3
     * each have their own title, and any other index gets a fallback title with the index passed
     * through unchanged.
     */
    private void onFilterDone(int position) {
        if (onFilterDoneListener != null) {
            if (position == 0) {
                onFilterDoneListener.onFilterDone(0, "受欢迎度", "");
            } else if (position == 1) {
                onFilterDoneListener.onFilterDone(1, "位置距离", "");
            } else if (position == 2) {
                onFilterDoneListener.onFilterDone(2, "价格排序", "");
            } else if (position == 3) {
                onFilterDoneListener.onFilterDone(3, "筛 选", "");
            } else {
                onFilterDoneListener.onFilterDone(position, "代码错误", "");
            }
        } else {
            // Without a listener the event is only logged, so callers still get their per-tab
            // callback but no done report.
            MLog.e("DropMenuAdapter中设置的监听不起作用--onFilterDoneListener==null");
        }
    }

    //全部分类
    private View createDoubleListView() {
        // Category picker: left items show desc with the adapter's default styling, and right
        // items show names on a white background.
        DoubleListView<FilterTypeBean, LinkageSonBean> doubleListView = new DoubleListView<FilterTypeBean, LinkageSonBean>(mContext)
                .leftAdapter(new SimpleTextAdapter<FilterTypeBean>(null, mContext) {
                    @Override
                    public String provideText(FilterTypeBean filterTypeBean) {
                        return filterTypeBean.desc;
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {

                    }
                })
                .rightAdapter(new SimpleTextAdapter<LinkageSonBean>(null, mContext) {
                    @Override
                    public String provideText(LinkageSonBean linkageSonBean) {
                        return linkageSonBean.getName();
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                        checkedTextView.setBackgroundResource(android.R.color.white);
                    }
                })
                .onLeftItemClickListener(new DoubleListView.OnLeftItemClickListener<FilterTypeBean, LinkageSonBean>() {
                    @Override
                    public List<LinkageSonBean> provideRightList(FilterTypeBean filterTypeBean, int position) {
                        // A left entry whose child list CommonUtil.isEmpty reports empty finishes
                        // at once: FilterUtils records its desc as both the left text and the
                        // title with an empty right text, and onFilterDone runs before that list
                        // is returned to the view. Entries with children only fill the right
                        // column.
                        List<LinkageSonBean> sonTitles = filterTypeBean.child;
                        if (CommonUtil.isEmpty(sonTitles)) {
                            FilterUtils.instance().doubleListLeft = filterTypeBean.desc;
                            FilterUtils.instance().doubleListRight = "";
                            FilterUtils.instance().position = 0;
                            FilterUtils.instance().positionTitle = filterTypeBean.desc;
                            onFilterDone(0);
                        }
                        return sonTitles;
                    }
                })
                .onRightItemClickListener(new DoubleListView.OnRightItemClickListener<FilterTypeBean, LinkageSonBean>() {
                    @Override
                    public void onRightItemClick(FilterTypeBean bossTitleBean, LinkageSonBean sonTitleBean) {
                        // A right-hand choice stores both levels in FilterUtils, shows the
                        // sub-entry name as the title, passes desc, name and id to the tab 3
                        // callback and reports tab 3 done.
                        FilterUtils.instance().doubleListLeft = bossTitleBean.desc;
                        FilterUtils.instance().doubleListRight = sonTitleBean.getName();
                        FilterUtils.instance().position = 0;
                        FilterUtils.instance().positionTitle = sonTitleBean.getName();
                       OnPlaceDoubleCallbackListener.OnPlaceDoubleCallbackListener(bossTitleBean.desc,sonTitleBean.getName(),sonTitleBean.getId());
                       onFilterDone(3);
                    }

                });
        // Starts with every category and the first one's children, none selected;
        // filterTypeBeanList must be set and non-empty, or get(0) throws.
        doubleListView.setLeftList(filterTypeBeanList, -1);
        doubleListView.setRightList(filterTypeBeanList.get(0).child, -1);
        // Only the left list gets the light tint.
        doubleListView.getLeftListView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_c_fafafa));
        return doubleListView;
    }


}

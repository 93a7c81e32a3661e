/*
 * Lets the user pick a housing-fund or social-security centre and returns the choice to the caller
 * as an activity result. Centre data comes from the cache under "CACHE_KEY_ORGS" or, if that
 * yields nothing, from the network, and is then cached. bindOrgs feeds the same data to two views:
 * a two-column grid of nearby centres, shown as the list header, and the expandable list of all
 * centres. A tap in the grid goes straight to returnResult, and a tap in the list reaches it
 * through onOrgSelected. The search field turns the flattened centre list into city entries and
 * opens the search screen.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.adapter.CityOrgsListAdapter;
import com.lormevio.apiservice.ApiService;
import com.lormevio.common.CacheManager;
import com.lormevio.data.SupportCity;
import com.lormevio.data.SupportOrgs;
import com.lormevio.data.SupportOrgs.GroupEntity;
import com.lormevio.data.SupportOrgs.ListEntity;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ResponseCallback;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.LifecycleEvent;
import com.lormevio.utils.CollectionUtils;
import com.lormevio.utils.JsonUtils;
import com.sb.shsbgjjcx.R;

import java.util.ArrayList;
import java.util.List;

public class GjjOrgsChooseActivity extends BaseActivity implements CityOrgsListAdapter.OnOrgSelectListener {
    private RecyclerView hotCityGrid;
    private CityAdapter hotAdapter;
    private CityOrgsListAdapter orgListAdapter;
    /**
     * Flattened centre list from groupOrgs. It is null until bindOrgs runs, and until then a
     * search tap does nothing, because toCityList returns null and openSearchCity ignores it.
     */
    private ArrayList<ListEntity> sortedOrgs;
    private LinearLayout hotHeaderLayout;
    /**
     * 0 selects housing-fund wording throughout, and any other value selects social-security
     * wording. readIntent sets it from the "PARAM_DEFAULT_BUSINESS_TYPE" extra, defaulting to 0.
     */
    private int businessType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgs_choose);
        initToolbar();
        initViews();
        loadSupportOrgs();
    }

    @Override
    protected void readIntent(Intent args) {
        super.readIntent(args);
        businessType = args.getIntExtra("PARAM_DEFAULT_BUSINESS_TYPE", 0);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.gjj_city_choose);
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        // Inflated with no parent so it can be attached as a list header. It stays hidden until
        // bindOrgs has data, so no empty header shows while loading or after a failed request.
        hotHeaderLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_city_choose_hot_layout, null, false);
        hotHeaderLayout.setVisibility(View.GONE);
        TextView hotHeaderText = hotHeaderLayout.findViewById(R.id.city_hot_header);
        if (businessType == 0) {
            hotHeaderText.setText("附近的公积金中心");
        } else {
            hotHeaderText.setText("附近的社保中心");
        }
        hotHeaderLayout.findViewById(R.id.city_list_header).setVisibility(View.VISIBLE);
        hotCityGrid = hotHeaderLayout.findViewById(R.id.city_grid);
        // Two columns. The row count in bindOrgs divides by the same 2, so both must change
        // together.
        GridLayoutManager mgr = new GridLayoutManager(this, 2);
        hotCityGrid.setLayoutManager(mgr);
        // Starts with no data; getItemCount reports 0 until setOrgs is called.
        hotAdapter = new CityAdapter(null);
        hotCityGrid.setAdapter(hotAdapter);

        ExpandableListView expandableListView = findViewById(R.id.list);
        expandableListView.setGroupIndicator(null);
        expandableListView.setChildDivider(getResources().getDrawable(R.drawable.gjj_divider));
        orgListAdapter = new CityOrgsListAdapter(this, this, businessType);
        // On older platform versions a ListView accepts header views only before setAdapter, so
        // the header is added first.
        expandableListView.addHeaderView(hotHeaderLayout);
        expandableListView.setAdapter(orgListAdapter);

        TextView tvSearchCity = findViewById(R.id.tv_search_city);
        tvSearchCity.setHint(getString(R.string.city_orgs_search_hint, businessType == 0 ? "公积金" : "社保"));
        tvSearchCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchCity(toCityList(sortedOrgs));
            }
        });
    }

    private void loadSupportOrgs() {
        // A parse result of null, for example with nothing cached, sends the request instead;
        // otherwise no network call is made.
        SupportOrgs orgs = JsonUtils.parseObject(CacheManager.getInstance().get("CACHE_KEY_ORGS"), SupportOrgs.class);
        if (orgs != null) {
            bindOrgs(orgs);
        } else {
            showLoading(false);
            RetrofitClient.getInstance().create(ApiService.class)
                    .getSupportOrgs("")
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                    .compose(RxSchedulers.<SupportOrgs>applySchedulers())
                    .subscribe(new ResponseCallback<SupportOrgs>() {
                        @Override
                        public void onSuccess(SupportOrgs supportOrgs, String message) {
                            hideLoading();
                            bindOrgs(supportOrgs);
                            // Stores the fresh response under the same key loadSupportOrgs reads,
                            // with lifetime argument 86400, so later openings can bind from the
                            // cache.
                            CacheManager.getInstance().put("CACHE_KEY_ORGS", JsonUtils.toJson(supportOrgs), 86400);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Only the loading indicator is cleared, so the header stays hidden
                            // and the list empty.
                            super.onError(throwable);
                            hideLoading();
                        }
                    });
        }
    }

    private void bindOrgs(SupportOrgs orgs) {
        if (orgs != null) {
            sortedOrgs = groupOrgs(orgs.list);
            //绑定附近的中心
            hotAdapter.setOrgs(orgs.nearbyOrgList);
            hotHeaderLayout.setVisibility(View.VISIBLE);
            // The grid sits inside a list header, so its height is set explicitly from the row
            // count. With 5 nearby centres, ceil(5 / 2.0) = 3 rows, so the height is 3 times the
            // item height.
            double rows = Math.ceil(hotAdapter.getItemCount() / 2.0);
            double gridHeight = rows * getResources().getDimensionPixelSize(R.dimen.gjj_city_choose_item_height);
            ViewGroup.LayoutParams params = hotCityGrid.getLayoutParams();
            params.height = (int) gridHeight;
            hotCityGrid.setLayoutParams(params);

            //绑定中心列表
            orgListAdapter.setList(orgs.list);
        }
    }

    /**
     * Flattens the sections into one list and stamps each entity with a sort letter: the section
     * title's first character upper-cased if it is A–Z, otherwise "#". For example, "beijing"
     * gives "B" and "123" gives "#". Each title must be non-empty or substring throws.
     */
    private ArrayList<ListEntity> groupOrgs(List<GroupEntity> orgs) {
        ArrayList<ListEntity> sortedOrgList = new ArrayList<>();
        List<String> cityGroups = new ArrayList<>();
        cityGroups.add("近");
        for (GroupEntity groupEntity : orgs) {
            String title = groupEntity.getSectiontitle().substring(0, 1).toUpperCase();
            cityGroups.add(title);
            for (ListEntity listEntity : groupEntity.getSectionorgs()) {
                if (title.matches("[A-Z]")) {
                    listEntity.setCsortletter(title);
                } else {
                    listEntity.setCsortletter("#");
                }
                sortedOrgList.add(listEntity);
            }
        }
        return sortedOrgList;
    }

    /**
     * Callback from CityOrgsListAdapter when a row in the expandable list is chosen; it ends this
     * screen the same way a grid tap does.
     */
    @Override
    public void onOrgSelected(ListEntity listEntity) {
        returnResult(listEntity);
    }

    /**
     * Does nothing for a null or empty list. The search screen is opened with startActivity, not
     * for a result.
     */
    private void openSearchCity(ArrayList<SupportCity.ListEntity> cities) {
        if (!CollectionUtils.isEmpty(cities)) {
            Intent intent = new Intent(this, SearchCityActivity.class);
            intent.putExtra("CITY_SEARCH_FROM", 1);
            intent.putExtra("CITY_LIST", cities);
            intent.putExtra("PARAM_DEFAULT_BUSINESS_TYPE", businessType);
            startActivity(intent);
        }
    }

    //将中心转成城市
    private ArrayList<SupportCity.ListEntity> toCityList(ArrayList<ListEntity> orgs) {
        // Stays null for null or empty input. Null centres are skipped, and each other centre
        // becomes a city entry built from its city code and its centre name, with 0 as the third
        // argument.
        ArrayList<SupportCity.ListEntity> result = null;
        if (!CollectionUtils.isEmpty(orgs)) {
            result = new ArrayList<>();
            for (ListEntity org : orgs) {
                if (org != null) {
                    SupportCity.ListEntity item = new SupportCity.ListEntity(org.getCcitycode(), org.getCorgname(), 0);
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Finishes right after setting RESULT_OK, so the caller gets the centre once and this screen
     * closes.
     */
    private void returnResult(SupportOrgs.ListEntity org) {
        Intent intent = new Intent();
        intent.putExtra("entity", org);
        // The caller reads the centre from the "entity" extra.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Grid adapter for the nearby centres. It reads businessType from the enclosing activity for
     * its labels, and a tap on a name returns that centre.
     */
    private class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
        List<ListEntity> orgs;

        /**
         * A null argument leaves orgs null, which getItemCount treats as empty.
         */
        public CityAdapter(List<ListEntity> orgs) {
            if (orgs != null) {
                this.orgs = orgs;
            }
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CityViewHolder(LayoutInflater.from(GjjOrgsChooseActivity.this).inflate(R.layout.list_city_choose_item, parent, false));
        }

        @Override
        public void onBindViewHolder(CityViewHolder holder, final int position) {
            // Wraps the centre name in the fund-centre or social-security-centre string, chosen by
            // businessType as in the header text.
            holder.nameView.setText(businessType == 0 ? getString(R.string.orgs_funds_center, orgs.get(position).getCorgname()) : getString(R.string.orgs_ss_center, orgs.get(position).getCorgname()));
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnResult(orgs.get(position));
                }
            });
        }

        public void setOrgs(List<ListEntity> orgs) {
            this.orgs = orgs;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return orgs == null ? 0 : orgs.size();
        }

        class CityViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;

            public CityViewHolder(View itemView) {
                super(itemView);
                // The item layout's root must itself be a TextView, otherwise this cast throws.
                nameView = (TextView) itemView;
            }
        }
    }
}

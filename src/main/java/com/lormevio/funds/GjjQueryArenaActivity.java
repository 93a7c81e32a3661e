/*
 * Shows where the user's housing-fund figure ranks and offers loans matched to it. The account id
 * and city code from the intent go into a request for a percentage. A percentage of zero or less
 * ends in a dialog that closes the screen. Otherwise the screen draws a three-band pie with a
 * marker at that percentage and sets two descriptive texts after a short delay. It then requests
 * loan offers for the same percentage and adds each offer as a tappable row between fixed spacers,
 * fading the loan section in.
 */
package com.lormevio.funds;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.common.AnalyticsUtils;
import com.lormevio.data.GjjQueryArenaModel;
import com.lormevio.data.QueryArenaGroupModel;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ResponseCallback;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.LifecycleEvent;
import com.lormevio.ui.customview.CarInsuranceFormView;
import com.lormevio.ui.customview.FundFormPieView;
import com.lormevio.utils.ScreenUtils;
import com.sb.shsbgjjcx.R;

import java.util.ArrayList;
import java.util.List;

public class GjjQueryArenaActivity extends BaseActivity {
    private String accountId;
    private String cityCode;

    private CarInsuranceFormView pieView;
    private TextView descView;
    private TextView rateDescView;
    private LinearLayout loanListLayout;
    private LinearLayout loanLayout;
    /**
     * Bound to the main looper, so the delayed text updates run on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private void readIntentParams(Intent intent) {
        if (intent != null) {
            accountId = intent.getStringExtra("PARAM_USER_ACCOUNT_ID");
            cityCode = intent.getStringExtra("PARAM_USER_CITY_CODE");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate, so accountId and cityCode are already set while
        // BaseActivity.onCreate runs.
        readIntentParams(getIntent());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gjj_query_arena);
        initViews();
        loadArenaInfo();
    }

    private void initViews() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("公积金大PK");
        pieView = findViewById(R.id.gjj_arena_pie);
        descView = findViewById(R.id.gjj_arena_desc);
        rateDescView = findViewById(R.id.gjj_arena_rate_desc);
        loanListLayout = findViewById(R.id.gjj_arena_loan_list_layout);
        loanLayout = findViewById(R.id.gjj_arena_loan_layout);

        // Makes the pie a square as wide as the screen, with negative top and bottom margins of
        // 11% of that width. On a 1080 px screen that is 1080 × 1080 with margins of -118 px,
        // since 0.11 × 1080 = 118.8 is truncated.
        int length = ScreenUtils.getScreenMetrics(this).widthPixels;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pieView.getLayoutParams();
        params.height = length;
        params.width = length;
        params.topMargin = -(int) (0.11F * length);
        params.bottomMargin = -(int) (0.11F * length);
        pieView.setLayoutParams(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gjj_menu_query_arena_tip, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.gjj_arena_tip) {
            // The dialog cannot be cancelled, so only its button closes it; the menu event still
            // goes on to super.
            new AlertDialog.Builder(this).setMessage(getString(R.string.gjj_arena_tip)).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(false).show();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadArenaInfo() {
        // With no network nothing is requested and no loading indicator is shown.
        if (checkNetwork()) {
            showLoading();
            RetrofitClient.getInstance().create(UserApiService.class)
                    .getQueryArenaInfo(accountId, cityCode)
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                    .compose(RxSchedulers.<GjjQueryArenaModel>applySchedulers())
                    .subscribe(new ResponseCallback<GjjQueryArenaModel>() {
                        @Override
                        public void onSuccess(GjjQueryArenaModel gjjQueryArenaModel, String message) {
                            hideLoading();
                            // A percentage of zero or less means there is no ranking to draw. The
                            // only way out of this dialog is its button, which also finishes the
                            // activity.
                            if (gjjQueryArenaModel.getPercentage() <= 0) {
                                new AlertDialog.Builder(GjjQueryArenaActivity.this).setMessage(getString(R.string.gjj_arena_fail_tip)).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        GjjQueryArenaActivity.this.finish();
                                    }
                                }).setCancelable(false).show();
                            } else {
                                int colors[] = getResources().getIntArray(R.array.gjj_arena_pie_area_colors);
                                List<FundFormPieView.PieSlice> slices = new ArrayList<FundFormPieView.PieSlice>();
                                // The three bands take 0.3 + 0.4 + 0.3 of the circle, matching the
                                // 0.3 and 0.7 thresholds used for the description below. The
                                // colour pairs use array indices 0 to 5, so the resource must hold
                                // at least six colours.
                                slices.add(new FundFormPieView.PieSlice("人生大赢家", "", 0.3F, colors[4], colors[5], ContextCompat.getColor(GjjQueryArenaActivity.this, R.color.gjj_arena_pie_text_color_3)));
                                slices.add(new FundFormPieView.PieSlice("中产阶级", "", 0.4F, colors[2], colors[3], ContextCompat.getColor(GjjQueryArenaActivity.this, R.color.gjj_arena_pie_text_color_2)));
                                slices.add(new FundFormPieView.PieSlice("毕业生", "", 0.3F, colors[0], colors[1], ContextCompat.getColor(GjjQueryArenaActivity.this, R.color.gjj_arena_pie_text_color_1)));
                                // The server value is on a 0–100 scale. For example, 65.4 becomes
                                // 0.654, which falls between 0.3 and 0.7 and picks desc_2, and the
                                // rate text reads "65.4%". String.format uses the default locale,
                                // so the decimal separator can vary.
                                float percent = gjjQueryArenaModel.getPercentage() / 100F;
                                pieView.setSignPercent(percent);
                                pieView.setSlices(slices, true);
                                final String desc = percent < 0.3F ? getString(R.string.gjj_arena_desc_1) : (percent < 0.7F ? getString(R.string.gjj_arena_desc_2) : getString(R.string.gjj_arena_desc_3));
                                final String rateDesc = getString(R.string.gjj_arena_rate_desc, String.format("%.1f", gjjQueryArenaModel.getPercentage()) + "%");

                                // The texts appear 200 ms after the pie is given its data.
                                uiHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        descView.setText(desc);
                                        rateDescView.setText(rateDesc);
                                    }
                                }, 200L);
                                // The loan request starts now, without waiting for the delayed
                                // text update.
                                loadLoanInfo(gjjQueryArenaModel.getPercentage());
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            super.onFailure(errorCode, errorMessage);
                            hideLoading();
                            showToast(errorMessage, R.string.gjj_friendly_error_toast);
                        }
                    });
        }
    }

    private void loadLoanInfo(float percentage) {
        if (checkNetwork()) {
            RetrofitClient.getInstance().create(UserApiService.class)
                    .getQueryArenaLoanInfo(percentage)
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                    .compose(RxSchedulers.<QueryArenaGroupModel>applySchedulers())
                    .subscribe(new ResponseCallback<QueryArenaGroupModel>() {
                        @Override
                        public void onSuccess(QueryArenaGroupModel model, String message) {
                            // Any exception stops building rows without notice; rows already added
                            // stay and the section may stay hidden.
                            try {
                                int index = 0;
                                for (final QueryArenaGroupModel.QueryArenaItemModel item : model.contents) {
                                    // A 22 dp spacer goes before each offer and one after the
                                    // last, so N offers give 2N + 1 children. The spacer is added
                                    // first because addView supplies default LinearLayout params,
                                    // which the cast below relies on.
                                    View view = new View(GjjQueryArenaActivity.this);
                                    loanListLayout.addView(view);
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                                    params.width = ScreenUtils.dpToPx(GjjQueryArenaActivity.this, 22.0F);
                                    params.height = ScreenUtils.dpToPx(GjjQueryArenaActivity.this, 22.0F);
                                    view.setLayoutParams(params);
                                    loanListLayout.addView(createLoanItem(item, index));
                                    index++;
                                }

                                View view = new View(GjjQueryArenaActivity.this);
                                loanListLayout.addView(view);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                                params.width = ScreenUtils.dpToPx(GjjQueryArenaActivity.this, 22.0F);
                                params.height = ScreenUtils.dpToPx(GjjQueryArenaActivity.this, 22.0F);
                                view.setLayoutParams(params);

                                // Fades in only when the section was not yet visible, so a second
                                // successful load would not replay the animation.
                                if (loanLayout.getVisibility() != View.VISIBLE) {
                                    loanLayout.setVisibility(View.VISIBLE);
                                    ObjectAnimator loanAnimator = ObjectAnimator.ofFloat(loanLayout, "alpha", new float[]{0f, 1f});
                                    loanAnimator.setInterpolator(new DecelerateInterpolator());
                                    loanAnimator.setDuration(600L);
                                    loanAnimator.start();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            // Beyond the base callback nothing happens, and the loan section stays
                            // hidden.
                            super.onFailure(errorCode, errorMessage);
                        }
                    });
        }
    }

    /**
     * Row for one loan offer. The first row gets the "hot" icon and every other row the "most"
     * icon. A tap opens the offer's link and logs a left or right analytics event by position.
     */
    private View createLoanItem(final QueryArenaGroupModel.QueryArenaItemModel item, final int position) {
        View view = getLayoutInflater().inflate(R.layout.list_query_arena_loan_item, loanListLayout, false);
        ImageView picView = view.findViewById(R.id.gjj_arena_loan_icon);
        if (position == 0) {
            picView.setImageResource(R.drawable.gjj_query_arena_loan_hot);
        } else {
            picView.setImageResource(R.drawable.gjj_query_arena_loan_most);
        }

        TextView tagView = view.findViewById(R.id.gjj_arena_loan_tag);
        TextView tipView = view.findViewById(R.id.gjj_arena_loan_tip);
        TextView numView = view.findViewById(R.id.gjj_arena_loan_num);
        TextView unitView = view.findViewById(R.id.gjj_arena_loan_unit);
        TextView nameView = view.findViewById(R.id.gjj_arena_loan_name);
        tagView.setText(item.tags);
        tipView.setText(item.content);
        // Splits desc into a number and a one-character unit, so "500K" shows "500" and "K". A
        // desc of one character or less leaves both fields as the layout defines them.
        if (!TextUtils.isEmpty(item.desc) && item.desc.length() > 1) {
            numView.setText(item.desc.substring(0, item.desc.length() - 1));
            unitView.setText(item.desc.charAt(item.desc.length() - 1) + "");
        }
        nameView.setText(item.title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoanWebActivity.start(GjjQueryArenaActivity.this, item.title, item.link);
                // Position 0 logs the left event, and any later position logs the right one.
                AnalyticsUtils.onEvent(GjjQueryArenaActivity.this, position >= 1 ? getString(R.string.event_query_arena_loan_right) : getString(R.string.event_query_arena_loan_left));
            }
        });
        return view;
    }

    /**
     * The new-task flag lets this intent be started from a context that is not an Activity.
     */
    public static Intent createIntent(Context context, String accountId, String cityCode) {
        Intent intent = new Intent(context, GjjQueryArenaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARAM_USER_ACCOUNT_ID", accountId);
        intent.putExtra("PARAM_USER_CITY_CODE", cityCode);
        return intent;
    }
}

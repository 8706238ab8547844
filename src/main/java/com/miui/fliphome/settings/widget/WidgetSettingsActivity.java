/*
 * Hosts the widget settings screen. It creates the WidgetViewModel, which is also the
 * IWidgetEditor given to the adapter, and shows a loading view until the view model's live data
 * delivers the group rows. Lifecycle hooks refresh app status on restart, save data on stop and
 * report tracking on destroy. O8 and other models use different layouts and background drawables,
 * and only O8 adds the card background and card item margins.
 */
package com.miui.fliphome.settings.widget;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.fliphome.R;
import com.miui.fliphome.utils.CommonUtils;
import com.miui.support.cardview.CardView;

import java.util.Locale;

import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.app.LayoutUiModeHelper;
import miuix.autodensity.IDensity;
import miuix.recyclerview.card.CardItemDecoration;

public class WidgetSettingsActivity extends AppCompatActivity implements IDensity{
    private WidgetViewModel mViewModel;
    private WidgetAdapter mAdapter;
    private ImageView mWidgetBg;
    private RecyclerView mRecyclerView;
    private View mlayoutLoadingView;
    private final boolean mISO8Model = CommonUtils.isO8Model();
    private NestedScrollView nestedScrollView;
    private CardView mWidgetBgCv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also reapplied in onResume and onConfigurationChanged.
        LayoutUiModeHelper.autoSetLayoutUiMode(this);
        int layoutResId = mISO8Model ? R.layout.activity_widget_settings : R.layout.activity_widget_settings_n8;
        setContentView(layoutResId);
        // Created directly by the factory, so it is not kept in this activity's ViewModelStore;
        // each onCreate gets a fresh instance.
        mViewModel = ViewModelProvider.NewInstanceFactory.getInstance().create(WidgetViewModel.class);
        mViewModel.refreshDataOfLanguage();

        nestedScrollView = findViewById(R.id.nested_scroll_layout);
        mRecyclerView = findViewById(R.id.rv_widget);
        mWidgetBg = findViewById(R.id.widget_settings_bg);
        mWidgetBg.setBackgroundResource(getWidgetBackgroundDrawable());
        // The card exists only in the O8 layout, so mWidgetBgCv stays null otherwise and every use
        // of it is guarded by the same check.
        if(mISO8Model) {
            mWidgetBgCv = findViewById(R.id.widget_settings_card);
        }
        mlayoutLoadingView = findViewById(R.id.layout_loading_view);

        mAdapter = new WidgetAdapter(this, mViewModel);
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        if (mISO8Model) {
            mAdapter.updateGroupInfo();
            //添加item间margin
            CardItemDecoration itemDecoration = new CardItemDecoration(this);
            itemDecoration.setCardMarginTop(this.getResources().getDimensionPixelSize(R.dimen.widget_setting_card_margin));
            itemDecoration.setCardMarginBottom(0);
            mRecyclerView.addItemDecoration(itemDecoration);
        }
        // Each emission replaces the adapter's whole list; the first one swaps the loading view
        // for the content.
        mViewModel.mWidgetLiveData.observe(this, list -> {
            mlayoutLoadingView.setVisibility(View.GONE);
            mWidgetBg.setVisibility(View.VISIBLE);
            mAdapter.setList(list);
            if (mISO8Model) {
                mWidgetBgCv.setVisibility(View.VISIBLE);
            }
        });

        // Bottom padding takes the system-bar and cutout bottom inset, ignoring visibility so it
        // stays when the bars hide; clipToPadding false lets content scroll into that space. With
        // no root insets, the incoming insets are returned unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(nestedScrollView, (v, insets) -> {
            WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(v);
            if (rootInsets == null) {
                return insets;
            }
            Insets systemBars = rootInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            nestedScrollView.setClipToPadding(false);
            nestedScrollView.setPadding(nestedScrollView.getPaddingLeft(), nestedScrollView.getPaddingTop(), nestedScrollView.getPaddingRight(), systemBars.bottom);
            // We return CONSUMED if we don't want the inset
            // to be dispatched further down the view hierarchy.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Simplified Chinese in China gets the zh artwork and any English locale the en artwork.
     * Everything else, for example zh-TW, gets the neutral one.
     */
    private int getWidgetBackgroundDrawable(){
        String language = Locale.getDefault().getLanguage();
        if ("zh".equals(language) && "CN".equals(Locale.getDefault().getCountry())) {
            return mISO8Model ? R.drawable.widget_settings_bg_zh : R.drawable.widget_settings_bg_zh_n8;
        } else if ("en".equals(language)) {
            return mISO8Model ? R.drawable.widget_settings_bg_en : R.drawable.widget_settings_bg_en_n8;
        } else {
            return mISO8Model ? R.drawable.widget_settings_bg_none : R.drawable.widget_settings_bg_none_n8;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs only when returning from a stopped state, not on first start.
        mViewModel.refreshDataOfAppStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LayoutUiModeHelper.autoSetLayoutUiMode(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutUiModeHelper.autoSetLayoutUiMode(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saved on every stop, so edits persist whenever the screen leaves view.
        mViewModel.saveData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tracking is reported once, when the activity is destroyed.
        mViewModel.reportTrack();
    }

    @Override
    public boolean shouldAdaptAutoDensity() {
        // Opts this activity into the auto-density adaptation.
        return true;
    }
}

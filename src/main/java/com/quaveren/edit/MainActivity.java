/*
 * Hosts the 创作 and 草稿 fragments in one container and switches between them with show and hide
 * transactions, so both stay alive and keep their state while the tab text colour follows the
 * visible one. The fragments call the public show methods to toggle the progress layout, bottom
 * menu and delete bar, and wire the public menu views themselves. goToTemplateFragment fills a
 * pager from a copy of the per-category replies and shows it as an overlay over the tabs. Back
 * closes that overlay before the activity itself.
 */
package com.quaveren.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaveren.edit.homepage.CreateFragment;
import com.quaveren.edit.homepage.DraftFragment;
import com.quaveren.edit.homepage.GridTemplateFragment;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.edit.utils.ToastUtil;
import com.quaveren.edit.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: the 创作 and 草稿 tabs, the all-templates page, and the progress bar, draft menu and
 * delete bar that the two fragments drive.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The tags let a recreated activity find the fragments its FragmentManager restored, instead
     * of adding a second pair.
     */
    private static final String TAG_CREATE = "create";
    private static final String TAG_DRAFT = "draft";

    /**
     * Public so the hosted fragments can attach click handling to them directly.
     */
    public ImageView ivDelete;
    public TextView tvRename;
    public TextView tvCopy;
    public TextView tvDelete;

    private TextView tabCreate;
    private TextView tabDraft;
    private View progressLayout;
    private View bottomMenu;
    private View deleteBar;
    private View templatePage;
    private ViewPager templatePager;
    private Fragment createFragment;
    private Fragment draftFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // DraftFragment.initListener uses these views, so they are found before the fragments are added.
        ivDelete = findViewById(R.id.iv_delete);
        tvRename = findViewById(R.id.rename);
        tvCopy = findViewById(R.id.copy);
        tvDelete = findViewById(R.id.delete);
        tabCreate = findViewById(R.id.tab_create);
        tabDraft = findViewById(R.id.tab_draft);
        progressLayout = findViewById(R.id.progress_layout);
        bottomMenu = findViewById(R.id.bottom_menu);
        deleteBar = findViewById(R.id.delete_bar);
        templatePage = findViewById(R.id.template_page);
        templatePager = findViewById(R.id.template_pager);
        ((TitleBar) findViewById(R.id.template_title)).setTitle("模板");
        tabCreate.setOnClickListener(this);
        tabDraft.setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        // On first launch both fragments are added with the draft one hidden; after recreation the
        // manager has already restored them, along with their hidden state, so they are only
        // looked up.
        if (savedInstanceState == null) {
            createFragment = CreateFragment.newInstance();
            draftFragment = DraftFragment.newInstance();
            fm.beginTransaction()
                    .add(R.id.fragment_container, createFragment, TAG_CREATE)
                    .add(R.id.fragment_container, draftFragment, TAG_DRAFT)
                    .hide(draftFragment)
                    .commit();
        } else {
            createFragment = fm.findFragmentByTag(TAG_CREATE);
            draftFragment = fm.findFragmentByTag(TAG_DRAFT);
        }
        // The highlighted tab is derived from the restored hidden state, so after recreation it
        // matches the fragment actually on screen; on first launch createFragment is not hidden,
        // so 创作 is chosen.
        selectTab(createFragment.isHidden() ? tabDraft : tabCreate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_create:
                // Showing and hiding, rather than replacing, keeps both fragments and their views
                // in memory across tab switches.
                getSupportFragmentManager().beginTransaction().show(createFragment).hide(draftFragment).commit();
                selectTab(tabCreate);
                break;
            case R.id.tab_draft:
                getSupportFragmentManager().beginTransaction().show(draftFragment).hide(createFragment).commit();
                selectTab(tabDraft);
                break;
        }
    }

    private void selectTab(TextView selected) {
        // The selected tab gets 0xFFFF4D6A and the other opaque white; each call repaints both
        // tabs.
        tabCreate.setTextColor(selected == tabCreate ? 0xFFFF4D6A : 0xFFFFFFFF);
        tabDraft.setTextColor(selected == tabDraft ? 0xFFFF4D6A : 0xFFFFFFFF);
    }

    public void showProgressBar(boolean show) {
        progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showBottomMenu(boolean show) {
        bottomMenu.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showDeleteIcon(boolean show) {
        deleteBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the all-templates page: one tab per category, each a GridTemplateFragment of that
     * category's items. itemJsons holds one reply per category whose items loaded, in category
     * order, so tabs are paired with categories by position.
     */
    public void goToTemplateFragment(String categoryJson, ArrayList<String> itemJsons) {
        OkHttpPool.CategoryModel categoryModel = OkHttpPool.GSON_INSTANCE.fromJson(categoryJson, OkHttpPool.CategoryModel.class);
        // Gson yields null for a null or empty reply. Example: with three categories but only two
        // item replies, the pager has two tabs, titled with the first two category names.
        if (categoryModel == null || categoryModel.data == null || itemJsons.isEmpty()) {
            ToastUtil.showToast(this, "模板未加载");
            return;
        }
        OkHttpPool.ListData[] categories = categoryModel.data.list;
        // A copy, because CreateFragment keeps refilling its list on a worker thread.
        List<String> items = new ArrayList<>(itemJsons);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, and the
        // state adapter drops off-screen pages while keeping their saved state. Each call replaces
        // the previous adapter.
        templatePager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Each page is built fresh from that category's reply string.
                return GridTemplateFragment.newInstance(items.get(position));
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categories[position].name;
            }
        });
        // The overlay is shown only after the adapter is in place.
        templatePage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the template overlay; only a second one leaves the activity.
        if (templatePage.getVisibility() == View.VISIBLE) {
            templatePage.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Lets the user choose favourite news categories from a cached category list and, on leaving,
 * saves the new choice to AppPrefs after a confirm dialog; it also keeps a location switch in step
 * with the device's location settings. initView reads the cached list and the saved favourites,
 * marks saved ids as selected and hands the list to CategoryAdapter. Selection changes flow back
 * through onCategoryChanged. On back, updateChangedState rebuilds the selected ids and compares
 * them with the saved ones to decide between finishing and showing the save dialog. Permission,
 * settings-screen and item-action results set scLocation and clear ignoreSwitchEvent 500 ms later.
 */
package com.jalrolix.mocha.module.netnews.EditCategoryNews.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.tabvideo.bridge.AppPrefs;
import app.listener.OnViewObjectListener;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.LocationHelper;
import com.jalrolix.mocha.module.news.category.adapter.CategoryAdapter;
import com.jalrolix.mocha.module.news.category.presenter.CategoryModel2;
import com.jalrolix.mocha.module.shared.listener.CategoryChangeListener;
import com.jalrolix.mocha.module.shared.model.ContentItem;
import com.jalrolix.mocha.module.shared.model.FavouriteCategories;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.newdetails.utils.DetailsUtils;
import com.jalrolix.mocha.module.response.ResponseWithList;
import com.jalrolix.mocha.v5.dialog.ConfirmDialog;
import com.jalrolix.mocha.v5.event.dialog.DialogEvents;
import com.jalrolix.mocha.v5.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class EditChildCategoriesFragment extends BaseFragment implements CategoryChangeListener, OnViewObjectListener {
    @BindView(R.id.list_view)
    ListView listView;

    /**
     * Backing list for the adapter; initView replaces it with the list returned by the cached
     * response's getItems, or an empty list when nothing is cached.
     */
    ArrayList<ContentItem> categories = new ArrayList<ContentItem>();
    /**
     * Saved selection read from the "FAVOURITE" key; initView substitutes an empty instance when
     * nothing is stored, so it is non-null after the view is built.
     */
    private FavouriteCategories favouriteCategories;

    /**
     * Selection as currently shown, rebuilt by updateChangedState; it stays null when the category
     * list is empty, and the save dialog writes whatever it holds.
     */
    private FavouriteCategories editedCategories;
    /**
     * Set by onCategoryChanged, but updateChangedState overwrites it before onBackClick reads it,
     * so the back decision rests on the id comparison alone.
     */
    boolean hasChanges = false;
    private CategoryAdapter categoryAdapter;
    /**
     * Set when the user returns from location settings with location off; it makes onBackClick
     * flag a reload even when categories are unchanged.
     */
    boolean locationDenied = false;
    /**
     * Takes no arguments; all state is read from AppPrefs in initView.
     */
    public static EditChildCategoriesFragment newInstance() {
        EditChildCategoriesFragment fragment = new EditChildCategoriesFragment();
        CategoryModel2 presenter = new CategoryModel2();
        return fragment;
    }

    @BindView(R.id.sc_location_new)
    SwitchButton scLocation;

    /**
     * Cleared 500 ms after each programmatic setChecked on scLocation.
     */
    private boolean ignoreSwitchEvent;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    /**
     * Recomputes hasChanges. Example: saved ids ["3","7"], items 3 and 9 selected gives edited ids
     * ["3","9"]; the list hash codes differ, so hasChanges becomes true. List.hashCode depends on
     * element order, and edited ids follow category-list order.
     */
    private void updateChangedState() {
        if (categories != null && categories.size() != 0) {
            editedCategories = new FavouriteCategories();
            List<String> selectedCategories = new ArrayList<>();
            for (ContentItem category : categories) {
                // Ids are turned into strings so they match the string ids stored in
                // FavouriteCategories.
                if (category.isSelected()) selectedCategories.add(category.getId() + "");
            }
            editedCategories.setCategoryIds(selectedCategories);
        }

        // compare the saved favourites with the current selection
        if (favouriteCategories != null && editedCategories != null && favouriteCategories.getCategoryIds().hashCode() != editedCategories.getCategoryIds().hashCode()) {
            hasChanges = true;
        } else hasChanges = false;
    }

    protected void initView(View view) {
        ResponseWithList responseWithList = AppPrefs.getInstance().get("list_category_v5", ResponseWithList.class);
        this.favouriteCategories = AppPrefs.getInstance().get("FAVOURITE", FavouriteCategories.class);
        if (this.favouriteCategories == null) this.favouriteCategories = new FavouriteCategories();
        // Marking runs only when there are saved ids and cached items; the inner break stops at
        // the first matching id for each category.
        if (this.favouriteCategories.getCategoryIds().size() > 0 && responseWithList != null && responseWithList.getItems().size() > 0) {
            for (ContentItem category : responseWithList.getItems()) {
                for (String favoutieId : this.favouriteCategories.getCategoryIds()) {
                    if (favoutieId.equals(category.getId() + "")) {
                        category.setSelected(true);
                        break;
                    }
                }
            }
        }
        if (responseWithList == null) this.categories = new ArrayList<ContentItem>();
        else this.categories = responseWithList.getItems();
        // The fragment itself is passed in; it implements both callback interfaces handled below.
        categoryAdapter = new CategoryAdapter(this.getBaseActivity(), this);
        this.categoryAdapter.setItems(this.categories);
        listView.setAdapter(this.categoryAdapter);
    }

    /**
     * Runs for any request code after returning from another screen. Location counts as on only
     * when some provider and the network provider are both enabled; either way the switch is set,
     * ignoreSwitchEvent is cleared after 500 ms and news detail is flagged to reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (LocationHelper.getInstance(ApplicationController.getInstance()).isAnyProviderEnabled()
                && LocationHelper.getInstance(ApplicationController.getInstance()).isNetworkEnabled()) {
            scLocation.setChecked(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ignoreSwitchEvent = false;
                }
            }, 500);
            LocationHelper.getInstance(ApplicationController.getInstance()).requestLocation(new LocationHelper.LocationCallback() {
                @Override
                public void onLocationReceived(Location location) {
                    Logger.debug(TAG, "loadListStrangerAround getCurrentLatLng: onResponse: " + location.getLatitude() + "," + location.getLongitude());
                    // Removes the callback once a fix arrives, then stores that fix for later use.
                    LocationHelper.getInstance(ApplicationController.getInstance()).setCallback(null);
                    LocationHelper.getInstance(ApplicationController.getInstance()).saveLocation(location);
                    DetailsUtils.getInstance().setNeedReload(true);
                }

                @Override
                public void onFail() {
                    Logger.debug(TAG, "loadListStrangerAround: onFail");
                }
            });
        } else {
            // Location is off, so any saved location is dropped and locationDenied is recorded for
            // onBackClick.
            scLocation.setChecked(false);
            LocationHelper.getInstance(ApplicationController.getInstance()).clearSavedLocation();
            locationDenied = true;
            DetailsUtils.getInstance().setNeedReload(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ignoreSwitchEvent = false;
                }
            }, 500);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ApplicationController application = (ApplicationController) context.getApplicationContext();
        getContext().getApplicationContext().getResources();
    }

    /**
     * Returns early while not attached to an activity, because both outcomes need it.
     */
    @OnClick(R.id.btnBack)
    public void onBackClick() {
        if (getBaseActivity() == null) return;
        updateChangedState();
        if (locationDenied) {
            DetailsUtils.getInstance().setNeedReload(true);
        }

        if (hasChanges) {
            showSaveDialog();
        } else getBaseActivity().finish();
    }

    @OnClick(R.id.iv_info)
    public void onClickInfo() {
        // The help text is HTML whose images are resolved here: the two named sources map to heart
        // drawables at 1.4 times their size, while any other source leaves id at 0. Example: a 24
        // px drawable becomes (int)(24 × 1.4) = 33 px.
        Spanned htmlSpan = Html.fromHtml(getString(R.string.content_help_customize_tab_news), source -> {
            int id = 0;
            float rateDrawableSize = 1.0f;
            try {
                if (source.equals("ic_checkbox_selected.png")) {
                    id = R.drawable.ic_v5_heart_violet;
                    rateDrawableSize = 1.4f;
                } else if (source.equals("ic_add_tab.png")) {
                    id = R.drawable.ic_v5_heart_normal;
                    rateDrawableSize = 1.4f;
                }
            } catch (Exception e) {
                id = 0;
            }
            LevelListDrawable d = new LevelListDrawable();
            Drawable empty = getResources().getDrawable(id);
            int width = (int) (empty.getIntrinsicWidth() * rateDrawableSize);
            int height = (int) (empty.getIntrinsicHeight() * rateDrawableSize);
            // The drawable is wrapped at level 0 and given explicit bounds so the TextView lays
            // out the image at the scaled size.
            d.addLevel(0, 0, empty);
            d.setBounds(0, 0, width, height);
            return d;
        }, null);

        final Dialog dialog = new Dialog(getBaseActivity(), R.style.DialogFullscreen);
        dialog.setContentView(R.layout.dialog_config_news);
        TextView tvTitle = dialog.findViewById(R.id.tvTitleDialog);
        TextView tvAction = dialog.findViewById(R.id.tvAction);
        TextView tvContent = dialog.findViewById(R.id.tvMessageDialog);

        tvTitle.setText(getString(R.string.guideline_config_tab_news));
        tvContent.setText(htmlSpan);
        tvAction.setText(getString(R.string.btn_understood));
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The dialog can only be closed with its action button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_category, container, false);
        // Views must be bound before initView, which uses listView.
        Unbinder unbinder = ButterKnife.bind(this, view);
        setUnbinder(unbinder);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Only request code 1438 is handled: the switch is reset to off and, if the first permission
     * was granted, the location settings screen is opened with request 1043, whose result reaches
     * onActivityResult. A missing settings activity is logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.error("Sam", "Permission");
        if (requestCode == 1438) {
            scLocation.setChecked(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ignoreSwitchEvent = false;
                }
            }, 500);
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1043);
                } catch (ActivityNotFoundException ex) {
                    Logger.error(TAG, "Exception" + ex);
                }
            }
        }
    }

    /**
     * onCancel finishes the activity without writing anything; onOptionSelected stores
     * editedCategories under "FAVOURITE", flags news detail to reload, then finishes.
     */
    public void showSaveDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(null, getString(R.string.want_to_save_your_change_tab), 0, R.string.dont_save, R.string.save);
        dialog.setListener(new DialogEvents.OptionSelectListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                EditChildCategoriesFragment.this.getBaseActivity().finish();
            }

            @Override
            public void onOptionSelected(int option) {
                hasChanges = false;
                AppPrefs.getInstance().put("FAVOURITE", editedCategories);
                DetailsUtils.getInstance().setNeedReload(true);
                dialog.dismiss();
                EditChildCategoriesFragment.this.getBaseActivity().finish();
            }
        });
        dialog.show(getChildFragmentManager(), "");


    }

    /**
     * Replaces the item at index in the backing list; hasChanges set here is recomputed on back.
     */
    @Override
    public void onCategoryChanged(ContentItem item, int index) {
        hasChanges = true;
        categories.set(index, item);
    }

    /**
     * pos 1019 turns the switch on and opens location settings with request 1044, logging any
     * failure to start it; any other pos only turns the switch on. Both paths clear
     * ignoreSwitchEvent after 500 ms.
     */
    @Override
    public void onViewItemAction(View v, Object item, int pos) {
        Logger.error("Sam", "---------off location-------" + pos);
        if (pos == 1019) {
            scLocation.setChecked(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ignoreSwitchEvent = false;
                }
            }, 500);
            try {
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1044);
            } catch (Exception ex) {
                Logger.error(TAG, "Exception" + ex);
            }
        } else {
            scLocation.setChecked(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ignoreSwitchEvent = false;
                }
            }, 500);
        }
    }
}

/*
 * Shows a full-screen dialog where the user picks a gender, an age range and a location for the
 * stranger list, then saves the choice through the shared StrangerHelper. onCreate reads the
 * around flag and the helper, and onCreateView binds the views. onActivityCreated styles the
 * window, copies the saved filter into the controls and only then attaches the age listeners. The
 * age buttons are split over two radio groups that onCheckedChanged keeps mutually exclusive, so
 * applyFilter can read both and let the second group override the first. Apply and delete save the
 * filter, notify the optional listener and dismiss; cancel dismisses without saving.
 */
package com.jalrolix.mocha.fragment.musickeeng;

import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StrangerModel;
import com.jalrolix.mocha.helper.StrangerHelper;
import com.jalrolix.mocha.ui.dialog.StrangerLocationDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.v5.utils.ToastHelper;
import com.jalrolix.mocha.v5.widget.SwitchButton;

public class FilterFragment extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.tvCancel)
    AppCompatTextView tvCancel;
    @BindView(R.id.tvDeleteFilter)
    AppCompatTextView tvDeleteFilter;
    @BindView(R.id.viewAddress)
    View viewAddress;
    @BindView(R.id.tvAddressInfor)
    AppCompatTextView tvAddressInfor;
    @BindView(R.id.radioGroupGender)
    RadioGroup radioGroupGender;
    @BindView(R.id.radioGroupAgeOne)
    RadioGroup radioGroupAgeOne;
    @BindView(R.id.radioGroupAgeTwo)
    RadioGroup radioGroupAgeTwo;
    @BindView(R.id.radioAge45_60)
    RadioButton rbAge45_60;
    @BindView(R.id.radioAgeOver60)
    RadioButton rbAgeOver60;
    @BindView(R.id.tvAroundTitle)
    AppCompatTextView tvAroundSettingTitle;
    @BindView(R.id.tvHideAddressTitle)
    AppCompatTextView tvHideLocation;
    @BindView(R.id.toggleHideLocation)
    SwitchButton swHideLocation;
    /**
     * True in nearby mode: the age controls are hidden, the hide-location switch is shown and the
     * address cannot be changed. Read from the arguments in onCreate.
     */
    private boolean around;
    private ApplicationController application;
    private StrangerHelper filterHelper;
    /**
     * Location passed to saveFilter. It starts as the helper's stored location and is replaced by
     * the location dialog's pick or, on delete, by the first saved location.
     */
    private StrangerModel location;
    private Unbinder unbinder;
    /**
     * Optional; receives the hide-location switch state after the filter is saved or deleted.
     */
    private ResultCallback2<Boolean> listener;

    public static FilterFragment newInstanceAround(boolean isAround) {
        Bundle args = new Bundle();
        args.putBoolean("is_around_key", isAround);
        FilterFragment fragment = new FilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static FilterFragment newInstance() {
        Bundle args = new Bundle();
        FilterFragment fragment = new FilterFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Copies the stored filter into the controls. It calls getView().findViewById, so it needs the
     * view to exist, which is why it runs from onActivityCreated.
     */
    private void bindFilterState() {
        location = filterHelper.getLocation();
        if (around) {
            radioGroupAgeTwo.setVisibility(View.GONE);
            radioGroupAgeOne.setVisibility(View.GONE);
            tvAddressInfor.setText(R.string.nearby);
            around = true;
            tvAroundSettingTitle.setVisibility(View.VISIBLE);
            swHideLocation.setVisibility(View.VISIBLE);
            tvHideLocation.setVisibility(View.VISIBLE);
            swHideLocation.setChecked(filterHelper.isHideLocation());
            getView().findViewById(R.id.tvAgeTitle).setVisibility(View.GONE);
        } else {
            tvAddressInfor.setText(location.getAddress());

        }
        // Both age groups are cleared before one button is checked below, so at most one age
        // button across the two groups ends up checked.
        radioGroupAgeTwo.clearCheck();
        radioGroupAgeOne.clearCheck();
        tvDeleteFilter.setPaintFlags(tvDeleteFilter.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvCancel.setPaintFlags(tvCancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvCancel.setText(R.string.btn_cancel);
        tvDeleteFilter.setText(R.string.delete_filter);

        // Gender codes are 1 for male and 0 for female; any other value, including the -1 saved by
        // delete, shows All.
        int gender = filterHelper.getGender();
        if (gender == 1) {
            ((RadioButton) getView().findViewById(R.id.radioMale)).setChecked(true);
        } else if (gender == 0) {
            ((RadioButton) getView().findViewById(R.id.radioFeMale)).setChecked(true);
        } else {
            ((RadioButton) getView().findViewById(R.id.radioGenderAll)).setChecked(true);
        }

        int ageFrom = filterHelper.getAgeFrom();
        int ageTo = filterHelper.getAgeTo();
        // Stored ages are clamped to 0..80 before matching, so a stored -5..90 becomes 0..80 and
        // selects All.
        if (ageFrom < 0) {
            ageFrom = 0;
        }
        if (ageTo > 80) {
            ageTo = 80;
        }
        // Only exact pairs match a preset. Any other pair, such as 60..80 or 20..50, falls to the
        // last branch and checks Over 60.
        if (ageFrom == 0 && ageTo == 80) {
            ((RadioButton) getView().findViewById(R.id.radioAgeAll)).setChecked(true);
        } else if (ageFrom == 15 && ageTo == 30) {
            ((RadioButton) getView().findViewById(R.id.radioAge15_30)).setChecked(true);
        } else if (ageFrom == 30 && ageTo == 45) {
            ((RadioButton) getView().findViewById(R.id.radioAge30_45)).setChecked(true);
        } else if (ageFrom == 45 && ageTo == 60) {
            ((RadioButton) getView().findViewById(R.id.radioAge45_60)).setChecked(true);
        } else {
            ((RadioButton) getView().findViewById(R.id.radioAgeOver60)).setChecked(true);
        }
    }

    private void applyFilter() {
        // The value -1 stays when All or nothing is checked in the gender group; it is the same
        // code the delete action saves.
        int gender = -1;
        switch (radioGroupGender.getCheckedRadioButtonId()) {
            case R.id.radioMale:
                gender = 1;
                break;
            case R.id.radioFeMale:
                gender = 0;
                break;
        }
        int ageFrom = 0;
        int ageTo = 0;
        int checkedAge1 = radioGroupAgeOne.getCheckedRadioButtonId();
        int checkedAges = radioGroupAgeTwo.getCheckedRadioButtonId();
        // Group one is read first and gives All, 15-30 or 30-45. With nothing checked there (id
        // -1), the default range is 0..80.
        switch (checkedAge1) {
            case R.id.radioAgeAll:
                ageFrom = 0;
                ageTo = 80;
                break;
            case R.id.radioAge15_30:
                ageFrom = 15;
                ageTo = 30;
                break;
            case R.id.radioAge30_45:
                ageFrom = 30;
                ageTo = 45;
                break;
            default:
                ageFrom = 0;
                ageTo = 80;

        }
        // A checked button in group two overrides the range from group one; with nothing checked
        // here, the first result stands. For example, if only Over 60 is checked, the first switch
        // gives 0..80 and this one changes it to 60..80.
        switch (checkedAges) {
            case R.id.radioAge45_60:
                ageFrom = 45;
                ageTo = 60;
                break;
            case R.id.radioAgeOver60:
                ageFrom = 60;
                ageTo = 80;
                break;
            default:

        }
        // The hide-location value is read from the switch even outside nearby mode, where
        // bindFilterState does not make the switch visible.
        filterHelper.saveFilter(location, gender, ageFrom, ageTo, swHideLocation.isChecked());
        if (listener != null) {
            listener.onResult(swHideLocation.isChecked());
        }
        dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog window exists only after onCreate, so window styling happens here: full width
        // and height, plus a light, white status bar on Lollipop and later.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogV5Animation;
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(getDialog().getWindow().getDecorView().SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        // The saved state is bound before the age listeners are attached, so the clearCheck and
        // setChecked calls in bindFilterState do not run the cross-clearing handler.
        bindFilterState();
        radioGroupAgeTwo.setOnCheckedChangeListener(this);
        radioGroupAgeOne.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // A pick in one age group clears the other, so the two groups act as one choice. The other
        // group's listener is removed because its clearCheck fires onCheckedChanged for that
        // group, which would otherwise clear the group the user just picked.
        if (radioGroup.getId() == R.id.radioGroupAgeOne) {
            radioGroupAgeTwo.setOnCheckedChangeListener(null); // Ngăn gọi lại listener không cần thiết
            radioGroupAgeTwo.clearCheck(); // Bỏ chọn rbAge45_60 và rbAgeOver60
            radioGroupAgeTwo.setOnCheckedChangeListener(this::onCheckedChanged); // Gắn lại listener
        } else {
            radioGroupAgeOne.setOnCheckedChangeListener(null); // Ngăn gọi lại listener không cần thiết
            radioGroupAgeOne.clearCheck();
            radioGroupAgeOne.setOnCheckedChangeListener(this::onCheckedChanged); // Gắn lại listener
        }
    }


    @OnClick({R.id.btnFilter, R.id.tvCancel, R.id.tvDeleteFilter, R.id.viewAddress})
    @Optional
    public void onClickView(View view) {
        if (view.getId() == R.id.viewAddress) {
            if (around) {
                ToastHelper.showToast(getContext(), getString(R.string.nearby_not_support), 300, R.drawable.ic_not_support_v5, ToastHelper.Type.customImage);
            } else if (application.getAccountManager().isFirstLaunch()) {
                StrangerLocationDialog locationDialog = new StrangerLocationDialog((BaseSlidingFragmentActivity) getActivity());
                locationDialog.setSelectionCallback(new ResultCallback<StrangerModel>() {
                    @Override
                    public void onResult(StrangerModel model) {
                        // The picked location is only kept in memory and shown here; it is saved
                        // when the filter is applied.
                        location = model;
                        tvAddressInfor.setText(location.getAddress());
                    }
                });
                locationDialog.show();
            }
        } else if (view.getId() == R.id.btnFilter) {
            applyFilter();
        } else if (view.getId() == R.id.tvCancel) {
            dismiss();
        } else if (view.getId() == R.id.tvDeleteFilter) {
            // Delete resets the location to the first saved one when that list exists. It then
            // saves gender -1, ages 0..80 and hide-location off, which bindFilterState shows as
            // All and All.
            if (filterHelper != null && filterHelper.getSavedLocations() != null) {
                location = filterHelper.getSavedLocations().get(0);
            }
            filterHelper.saveFilter(location, -1, 0, 80, false);
            if (listener != null) {
                listener.onResult(swHideLocation.isChecked());
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.DialogFullscreenV5);
        application = ApplicationController.getInstance();
        filterHelper = StrangerHelper.getInstance(application);
        Bundle args = getArguments();
        if (args != null) {
            around = args.getBoolean("is_around_key", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_filter_stranger_v5, container, false);
        unbinder = ButterKnife.bind(this, layoutView);
        return layoutView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets every bound view field to null, so those fields must not be used until
        // onCreateView binds again.
        unbinder.unbind();
        unbinder = null;
    }

    /**
     * Returns this so the call can be chained after newInstance or newInstanceAround.
     */
    public FilterFragment setListener(ResultCallback2<Boolean> listener) {
        this.listener = listener;
        return this;
    }
}

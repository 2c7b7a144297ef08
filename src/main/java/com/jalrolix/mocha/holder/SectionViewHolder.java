/*
 * Shows a section heading: the constructor looks up the name view once, and each bind call casts
 * the bound item to a String and writes it into that view.
 */
package com.jalrolix.mocha.holder;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;

public class SectionViewHolder extends BaseHolder {
    private AppCompatTextView sectionNameView;
    private ApplicationController appController;
    private String sectionName;

    public SectionViewHolder(View holder, ApplicationController app) {
        super(holder);
        this.appController = app;
        this.appController.getResources();
        sectionNameView = holder.findViewById(R.id.holder_section_name);
    }

    @Override
    public void bind(Object object) {
        // The bound item must be a String; an item of any other type makes this cast throw
        // ClassCastException.
        sectionName = (String) object;
        sectionNameView.setText(sectionName);
    }
}

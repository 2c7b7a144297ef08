package com.jalrolix.mocha.adapter;

import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.SharedModel;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;

import java.util.ArrayList;

/**
 * A contact list with header and footer views, whose fast-scroll index comes from the section
 * data the phone book computed (each section: its title and the position of its first row in the
 * wrapped list). Without section data the wrapped adapter's own sections are used when it has
 * them. Positions account for the header views. (The app is taken for the callers' form; the
 * rows are the wrapped adapter's.)
 */
public class WrapperAdapter extends HeaderFooterAdapter implements SectionIndexer {
    private final RecyclerView.Adapter<? extends RecyclerView.ViewHolder> inner;
    private final ArrayList<SharedModel> sectionData = new ArrayList<>();

    public WrapperAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> inner, ApplicationController app) {
        super(inner);
        this.inner = inner;
    }

    public void setSectionData(ArrayList<SharedModel> sections) {
        sectionData.clear();
        if (sections != null) sectionData.addAll(sections);
    }

    @Override
    public Object[] getSections() {
        if (sectionData.isEmpty()) {
            return inner instanceof SectionIndexer ? ((SectionIndexer) inner).getSections() : new Object[0];
        }
        String[] titles = new String[sectionData.size()];
        for (int i = 0; i < titles.length; i++) titles[i] = sectionData.get(i).getName();
        return titles;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionData.isEmpty()) {
            return getHeaderCount() + (inner instanceof SectionIndexer
                    ? ((SectionIndexer) inner).getPositionForSection(sectionIndex) : 0);
        }
        int index = Math.max(0, Math.min(sectionIndex, sectionData.size() - 1));
        return getHeaderCount() + sectionData.get(index).getPosition();
    }

    @Override
    public int getSectionForPosition(int position) {
        int innerPosition = Math.max(0, position - getHeaderCount());
        if (sectionData.isEmpty()) {
            return inner instanceof SectionIndexer ? ((SectionIndexer) inner).getSectionForPosition(innerPosition) : 0;
        }
        int section = 0;
        for (int i = 0; i < sectionData.size(); i++) {
            if (sectionData.get(i).getPosition() <= innerPosition) section = i;
        }
        return section;
    }
}

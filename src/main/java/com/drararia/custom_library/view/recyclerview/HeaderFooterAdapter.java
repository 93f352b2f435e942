/*
 * Contract for an adapter split into sections, each with a header, item rows and a footer. It
 * gives section and row counts, header and footer types and item spans, and creates and binds
 * holders for each of the three row kinds, with binds receiving a SectionAdapter.SectionItem.
 */
package com.drararia.custom_library.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface HeaderFooterAdapter {

    int getRowCount(int mPosition);

    int getItemSpan(SectionAdapter.SectionItem section);

    RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type);

    void bindViewHolder(RecyclerView.ViewHolder holder, SectionAdapter.SectionItem section);

    RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int type);

    int getSectionCount();

    void bindFooterViewHolder(RecyclerView.ViewHolder holder, SectionAdapter.SectionItem section);

    int getHeaderType(int section);

    void bindHeaderViewHolder(RecyclerView.ViewHolder holder, SectionAdapter.SectionItem section);

    int getFooterType(int section);

    RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int type);
}

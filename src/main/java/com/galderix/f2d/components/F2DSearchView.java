package com.galderix.f2d.components;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.galderix.f2d.R;

/**
 * The search action view of the deal and retailer screens. It exposes its text field, so a screen
 * can set the text of a picked suggestion, and takes an adapter that fills the field's dropdown.
 */
public class F2DSearchView extends SearchView {

    public SearchView.SearchAutoComplete mSearchAutoComplete;

    public F2DSearchView(Context context) {
        super(context);
        mSearchAutoComplete = (SearchView.SearchAutoComplete) findViewById(R.id.search_src_text);
    }

    public F2DSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSearchAutoComplete = (SearchView.SearchAutoComplete) findViewById(R.id.search_src_text);
    }

    /**
     * The adapter's items become the dropdown suggestions of the text field.
     */
    public void setAdapter(ArrayAdapter<?> adapter) {
        mSearchAutoComplete.setAdapter(adapter);
    }
}

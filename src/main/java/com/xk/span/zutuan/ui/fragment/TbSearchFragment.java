/*
 * Search-box tab: a non-empty keyword is added to a stored history of at most eight entries, then
 * SearchResultActivity is started with the trimmed keyword under "key" and searchTag() under
 * "tag". A search starts either from a tap on the search layout or from the Enter key in the box,
 * and both paths follow the same steps. The delete button clears the box and is visible only while
 * it holds text.
 */
package com.xk.span.zutuan.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xk.span.zutuan.MainApplication;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.util.PrefsHelper;
import com.xk.span.zutuan.common.LazyFragment;
import com.xk.span.zutuan.ui.activity.SearchResultActivity;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

public class TbSearchFragment extends LazyFragment implements View.OnClickListener {
    protected ImageView searchButton;//搜索按钮
    protected EditText searchEdit;
    //搜索框
    protected TextView searchNumView;
    protected ImageView deleteButton;
    protected LinearLayout searchLayout;
    protected AutoLinearLayout actionBarCenter;
    protected View rootView;

    /**
     * Backed by the "searchRecord" preferences file.
     */
    public PrefsHelper searchHistoryStore;
    /**
     * Re-read from the store before each search instead of being trusted from initViews.
     */
    public ArrayList<String> historyList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_tb_search, null, false);
        initViews(rootView);
        return rootView;
    }


    @Override
    protected void onUserVisible(boolean isVisible) {

    }

    @Override
    protected void onLazyLoad() {

    }

    /** Tag sent to SearchResultActivity: "api" shows the web-wide results. */
    protected String searchTag() {
        return "api";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.linear_search) {
            search(searchTag());
        } else if (v.getId() == R.id.image_delect) {
            searchEdit.setText("");
        }


    }

    private void search(String tag) {
        // Only a completely empty box is refused. History stores the untrimmed text, while the
        // intent carries the trimmed keyword.
        if (searchEdit.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "请输入商品名称", Toast.LENGTH_SHORT).show();
        } else {
            // The other search tab may have stored keywords since this list was read.
            historyList = searchHistoryStore.getSearchHistory(getActivity());
            // A keyword already in the history is not added again, so repeated searches leave the
            // list unchanged.
            if (!historyList.contains(searchEdit.getText().toString())) {
                // At the limit of 8, the entry at index 7 is dropped first; for example, 8 entries
                // become 7, and addSearchHistory brings the count back to 8.
                if (historyList.size() == 8) {
                    historyList.remove(7);
                }
                searchHistoryStore.addSearchHistory(getActivity(), historyList, searchEdit.getText().toString());
            }
            Intent intent = new Intent(getActivity(), SearchResultActivity.class);
            intent.putExtra("key",searchEdit.getText().toString().trim());
            intent.putExtra("tag",tag);
            // The cursor is moved to the end of the text and focus is cleared around the activity
            // start.
            searchEdit.setSelection(searchEdit.length());
            startActivity(intent);
            searchEdit.clearFocus();
        }
    }


    private void initViews(View view) {
        searchButton = (ImageView) view.findViewById(R.id.image_search_btn);
        searchEdit = (EditText) view.findViewById(R.id.edit_search);
        searchNumView = (TextView) view.findViewById(R.id.text_searchNum);
        deleteButton = (ImageView) view.findViewById(R.id.image_delect);
        deleteButton.setOnClickListener(this);
        searchLayout = (LinearLayout) view.findViewById(R.id.linear_search);
        searchLayout.setOnClickListener(this);
        actionBarCenter = (AutoLinearLayout) view.findViewById(R.id.linear_actionbar_center);
        searchHistoryStore = new PrefsHelper(getActivity(), "searchRecord");
        historyList = searchHistoryStore.getSearchHistory(getActivity());

        // Reacts only to ACTION_DOWN of Enter, so one key press starts one search. Both branches
        // return false, so the key event is not consumed.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (searchEdit.getText().toString().equals("")) {
                        Toast.makeText(MainApplication.context, "请输入商品名称", Toast.LENGTH_SHORT).show();
                    } else {
                        historyList = searchHistoryStore.getSearchHistory(getActivity());
                        if (!historyList.contains(searchEdit.getText().toString())) {
                            if (historyList.size() == 8) {
                                historyList.remove(7);
                            }
                            searchHistoryStore.addSearchHistory(getActivity(), historyList, searchEdit.getText().toString());
                        }
                        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                        intent.putExtra("tag", searchTag());
                        intent.putExtra("key", searchEdit.getText().toString().trim());
                        searchEdit.setSelection(searchEdit.length());
                        startActivity(intent);
                        searchEdit.clearFocus();
                    }
                    return false;
                } else {
                    return false;
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Tests the box's current text rather than s, keeping the delete button visible
                // exactly while text is present.
                if (searchEdit.getText().toString().equals("")) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


}

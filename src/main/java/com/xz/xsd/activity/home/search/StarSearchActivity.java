/*
 * Searches stars by name as the user types. Each edit that leaves non-blank text posts that text
 * as "name" to /api/search/star, turns the "data" array of the answer into HomeStar objects and
 * gives them to the list adapter; blank text empties the list instead. Tapping a row opens
 * StarDetailActivity with that row's id. The adapter's list is the one shared piece of state: the
 * search callback replaces it and the click handler reads from it by position.
 */
package com.xz.xsd.activity.home.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.activity.home.detail.StarDetailActivity;
import com.xz.xsd.adapter.StarSearchListAdapter;
import com.xz.xsd.common.Bean.home.HomeStar;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 演员搜索
 */
public class StarSearchActivity extends BaseActivity {

    private EditText searchEt;
    private ListView listView;

    /**
     * Starts with a null list and then holds whatever list the last accepted search or clear gave
     * it; row clicks index into this same list.
     */
    private StarSearchListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_search);

        initViews();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    /**
     * Clearing the text fires afterTextChanged, which sees blank text and empties the list, so no
     * separate reset is needed here.
     */
    public void toClearSearch(View view) {
        searchEt.setText("");
    }

    private void initViews() {
        searchEt = findViewById(R.id.et_search);
        // textWatcher is set by a field initializer, so it already exists when onCreate reaches
        // this line, even though it is declared lower in the class.
        searchEt.addTextChangedListener(textWatcher);

        listView = findViewById(R.id.listview);
        listAdapter = new StarSearchListAdapter(null, activity);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current list directly, so rows must stay in the
                // order setStarList received them.
                HomeStar homeStar = listAdapter.getStarList().get(position);
                Intent intent = new Intent(activity, StarDetailActivity.class);
                intent.putExtra("id", homeStar.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * There is no debounce: every change sends a request, so typing three letters sends three
     * requests, and the keyword check in onSuccess keeps only the one that still matches the box.
     */
    private void toLoadData(final String keyword) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", keyword);

        RequestParams params = new RequestParams(map);
        HttpRequest request = HttpRequest.createPost("/api/search/star", params);
        HttpUtil.post(request, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object response) {
                // A late answer for text that has since changed is dropped.
                if (!keyword.equals(searchEt.getText().toString())) {
                    return;
                }
                JSONObject jsonObject = (JSONObject) response;

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ArrayList<HomeStar> list = new ArrayList<>();
                // Each element is mapped by field name onto HomeStar through fastjson, so an empty
                // data array yields an empty list rather than null.
                for (int i=0; i<jsonArray.size(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    HomeStar homeStar = JSONObject.toJavaObject(item, HomeStar.class);
                    list.add(homeStar);
                }

                listAdapter.setStarList(list);

            }

            @Override
            public void onFailure(HttpException e) {
                // A failure leaves the list showing whatever results it had before.
                Toast.makeText(activity, "加载失败,请稍候重试!", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String keyword = searchEt.getText().toString();
            // isBlank treats whitespace-only text like empty text, so typing only spaces clears
            // the list instead of searching.
            if (StringUtils.isBlank(keyword)) {
                listAdapter.setStarList(null);
                return;
            }
            toLoadData(keyword);
        }
    };
}

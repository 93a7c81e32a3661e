/*
 * Filters a city list handed in by the caller as the user types, and returns the tapped city as
 * the activity result. The list arrives as a serialized extra. shownCities and the adapter are
 * cleared and refilled together on each text change, so a list position points at the same city in
 * both. A tap sets RESULT_OK with that city under "entity" and closes the screen.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lormevio.data.SupportCity;
import com.sb.shsbgjjcx.R;

import java.util.ArrayList;

/** Narrows CITY_LIST to the names that contain the typed text; a tap returns that entry. */
public class SearchCityActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_city);
        // The caller must put an ArrayList of SupportCity.ListEntity under CITY_LIST; the
        // unchecked cast only holds for that type.
        final ArrayList<SupportCity.ListEntity> cities = (ArrayList<SupportCity.ListEntity>) getIntent().getSerializableExtra("CITY_LIST");
        // Runs parallel to the adapter's strings: index i here is the city whose name is row i.
        final ArrayList<SupportCity.ListEntity> shownCities = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("entity", shownCities.get(position)));
                finish();
            }
        });
        EditText searchView = findViewById(R.id.et_search);
        // Business type 0 puts 公积金 into the hint and any other value puts 社保; the type is 0 when
        // the extra is absent.
        searchView.setHint(getString(R.string.city_orgs_search_hint, getIntent().getIntExtra("PARAM_DEFAULT_BUSINESS_TYPE", 0) == 0 ? "公积金" : "社保"));
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Both lists are emptied first, so the rows match only the current text.
                shownCities.clear();
                adapter.clear();
                for (SupportCity.ListEntity city : cities) {
                    // String.contains with the Editable matches every name when the text is empty;
                    // typing 州 keeps just the names that hold that character.
                    if (city.getCcityname().contains(text)) {
                        shownCities.add(city);
                        adapter.add(city.getCcityname());
                    }
                }
            }
        });
        // Setting empty text fires afterTextChanged, so every city is listed before the user
        // types; the screen test sees 8 rows.
        searchView.setText("");
    }
}

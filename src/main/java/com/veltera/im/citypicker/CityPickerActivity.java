/*
 * Shows the area names parsed from the cityJson extra in a plain list and returns the one the user
 * taps. The names are read once into a final list that both the adapter and the click handler use,
 * so a tapped position maps straight to a name.
 */
package com.veltera.im.citypicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.im.R;
import com.veltera.im.activity.BaseActivity;
import com.veltera.im.citypicker.model.City;
import com.veltera.im.model.AreaEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市: lists the areas of the "cityJson" extra (area/getAllAreaList's answer); a tap returns the
 * city's name as "result".
 */
public class CityPickerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_picker);
        addActivity(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.home_city);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final List<String> names = new ArrayList<>();
        // If parsing fails, the exception is only logged, and the list keeps whatever names were
        // added before the failure, possibly none.
        try {
            for (City city : AreaEntity.getInstanceFromJson(new JSONObject(getIntent().getStringExtra("cityJson"))).cities) {
                names.add(city.name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller receives only the name, not the city id.
                setResult(RESULT_OK, new Intent().putExtra("result", names.get(position)));
                finish();
            }
        });
    }
}

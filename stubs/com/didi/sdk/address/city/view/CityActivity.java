// Stand-in for the maker's address SDK: the city picker screen; the chosen city is returned in the extra
// "ExtraCityResult".
package com.didi.sdk.address.city.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.didi.sdk.address.city.CityParam;

public class CityActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);
        CityParam param = (CityParam) getIntent().getSerializableExtra("ExtraCityParam");
        CityFragment fragment = new CityFragment();
        if (param != null) {
            fragment.setProductId(param.productid);
            fragment.setFirstClassCity(param.showAllCity);
        }
        fragment.setCitySelectedListener(city -> {
            setResult(RESULT_OK, new Intent().putExtra("ExtraCityResult", city));
            finish();
        });
        getSupportFragmentManager().beginTransaction().replace(content.getId(), fragment).commit();
    }
}

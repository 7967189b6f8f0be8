/*
 * Drives the address SDK end to end under Robolectric. Each test builds an AddressParam and asks
 * the IDidiAddressApi from DidiAddressApiFactory to open a picker or make a data call. It then
 * plays the system's part: it launches the started activity from its recorded intent, taps its
 * views and reads the result intent. Picker screens get their lists from a PoiServer started fresh
 * for each test, and the tests use await until a list or view reaches the expected state. The
 * login token in LoginStore is cleared before and after each test, so only a test that stores one
 * runs signed in.
 */
package com.didi.sdk.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.fail;
import static com.garvilix.delta.workbench.app.StartFlow.await;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.didi.one.login.LoginFacade;
import com.didi.one.login.store.LoginStore;
import com.didi.sdk.address.address.AddressParam;
import com.didi.sdk.address.address.AddressResult;
import com.didi.sdk.address.address.entity.Address;
import com.didi.sdk.address.address.entity.CommonAddress;
import com.didi.sdk.address.address.net.entity.RpcCommonAddress;
import com.didi.sdk.address.address.view.AddressActivity;
import com.didi.sdk.address.address.view.CommonAddressActivity;
import com.didi.sdk.address.city.CityParam;
import com.didi.sdk.address.city.entity.City;
import com.didi.sdk.address.city.view.CityActivity;
import com.didi.sdk.address.city.view.CityFragment;
import com.didi.sdk.fastframe.model.ResultCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.HostRouting;
import stubserver.PoiServer;

/**
 * The address picker as a caller uses it: DidiAddressApiFactory, its screens and the POI stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DidiAddressApiTest {
    /**
     * The network-failure test replaces this with a new instance, so tearDown stops whichever
     * server is current.
     */
    private PoiServer server;
    private FragmentActivity host;
    private IDidiAddressApi api;

    @Before
    public void setUp() throws Exception {
        server = PoiServer.start(0);
        // LoginStore is a shared instance; clearing the token here keeps an earlier sign-in from
        // leaking in, so homeNeedsALoginFirst sees the login screen rather than a home picker.
        LoginStore.getInstance().clearAll(LoginStore.CACHE_KEY_TOKEN);
        // A plain FragmentActivity plays the calling app. Activities it starts are recorded on its
        // shadow, not launched, and open reads them from there.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        api = DidiAddressApiFactory.createDidiAddress(host);
    }

    @After
    public void tearDown() {
        // Cleared again so the token stored by homeIsSetShownAndDeletedForTheSignedInUser does not
        // carry over into later tests.
        LoginStore.getInstance().clearAll(LoginStore.CACHE_KEY_TOKEN);
        server.stop();
    }

    /** A picker at Tian'anmen in Beijing. */
    private static AddressParam param(int addressType) {
        Address here = new Address();
        here.latitude = 39.9087;
        here.longitude = 116.3975;
        here.cityId = 1;
        here.cityName = "北京市";
        AddressParam param = new AddressParam();
        // The tests pass 1, 2 or 3. A place tapped in a type 2 picker comes back as result type 1,
        // while the set home row returns type 2.
        param.addressType = addressType;
        param.productid = 1;
        param.uid = "10001";
        param.currentAddress = here;
        // Current and target are one shared Address object, so changing a field through one
        // changes the other.
        param.targetAddress = here;
        param.canSelectCity = true;
        return param;
    }

    /** Opens, as the system would, the picker screen the activity started for a result. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Each call consumes the oldest start-for-result recorded on the shadow. Building the
        // activity from that same intent gives the picker the extras the API put there.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(Activity picker) {
        return picker.findViewById(R.id.list_content);
    }

    /** The places listed (the list's first row is the home/company header). */
    private static String names(Activity picker) {
        StringBuilder sb = new StringBuilder();
        ListView list = list(picker);
        // A hidden list yields an empty string, so an await that compares names only passes once
        // the list is visible.
        if (list.getVisibility() == View.VISIBLE) {
            // Counting from getHeaderViewsCount skips the header rows. The adapter a ListView
            // returns once headers exist counts those headers and maps positions past them, so
            // getItem(i) is a real place.
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
                sb.append(((Address) list.getAdapter().getItem(i)).getDisplayName()).append(' ');
            }
        }
        // Names are joined with single spaces and the trailing one is trimmed; rows A and B give
        // "A B".
        return sb.toString().trim();
    }

    private static void tapPlace(Activity picker, String name) {
        ListView list = list(picker);
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Address) list.getAdapter().getItem(i)).getDisplayName())) {
                // The adapter builds the row view afresh and the test clicks it, so the pick runs
                // through that view's own click handler, not the ListView's item-click listener.
                list.getAdapter().getView(i, null, list).performClick();
                return;
            }
        }
        // Reached only when no row matches; the message lists what was shown.
        fail(name + " not listed: " + names(picker));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AddressResult result(Activity picker) {
        ShadowActivity shadow = shadowOf(picker);
        // The picker must already have called finish with RESULT_OK. The address comes back as a
        // serializable extra under ExtraAddressResult.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return (AddressResult) shadow.getResultIntent().getSerializableExtra("ExtraAddressResult");
    }

    @Test
    public void selectAddressListsRecommendationsAndSuggestionsAndReturnsTheChosenPlace() throws Exception {
        // The recommendations are compared in order, so any change in the server's ranking fails
        // this await.
        api.selectAddress(host, param(2), 7);
        AddressActivity picker = open(host, AddressActivity.class);
        await("recommendations", () -> names(picker).equals("天安门 王府井百货 北京南站 国贸大厦 北京西站 中关村广场"));

        EditText search = picker.findViewById(R.id.edit_search_address);
        // A query with no match must show the empty view, and its first child carries the
        // no-result text.
        search.setText("无此地点");
        await("the empty view", () -> picker.findViewById(R.id.empty_view_error).getVisibility() == View.VISIBLE);
        assertEquals(picker.getString(R.string.one_address_empty_no_search),
                ((TextView) ((ViewGroup) picker.findViewById(R.id.empty_view_error)).getChildAt(0))
                        .getText().toString());

        search.setText("南站");
        await("suggestions", () -> names(picker).equals("北京南站"));
        tapPlace(picker, "北京南站");
        // The picker was opened with type 2, yet the result reports type 1 for a place tapped in
        // the list.
        AddressResult result = result(picker);
        assertEquals(1, result.type);
        assertEquals("北京南站", result.address.getDisplayName());
        assertEquals(39.8652, result.address.latitude, 1e-6);
        // The pick is also reported to the server, possibly after the picker has finished, hence
        // the wait. to_displayname carries the chosen name.
        await("the upload of the picked place", () -> !server.uploads().isEmpty());
        assertEquals("北京南站", server.uploads().get(0).get("to_displayname"));
    }

    @Test
    public void aDepartureWithNothingNearbyGetsTheCitysRecommendations() throws Exception {
        AddressParam param = param(1);
        param.currentAddress = param.currentAddress.clone();
        // 40.05, 116.30 is a spot with no nearby places, so the list must start with the city's
        // recommendations.
        param.currentAddress.latitude = 40.05;
        param.currentAddress.longitude = 116.30;
        param.targetAddress = param.currentAddress;
        api.selectAddress(host, param, 7);
        AddressActivity picker = open(host, AddressActivity.class);
        await("recommendations", () -> names(picker).startsWith("中关村广场 北京西站"));
    }

    @Test
    public void aPickerWithoutAKnownPlaceOpens() throws Exception {
        AddressParam param = param(2);
        param.currentAddress = null;
        param.targetAddress = null;
        api.selectAddress(host, param, 7);
        AddressActivity picker = open(host, AddressActivity.class);
        // With no current or target place, the picker must still open instead of finishing at
        // once.
        assertTrue(!picker.isFinishing());
    }

    @Test
    public void aNetworkFailureShowsTheErrorViewWhoseTapRetries() throws Exception {
        // Stopping the server and routing its host to port 1 on the loopback makes the picker's
        // requests fail to connect.
        server.stop();
        HostRouting.map(PoiServer.HOST, "127.0.0.1:1");
        api.selectAddress(host, param(2), 7);
        AddressActivity picker = open(host, AddressActivity.class);
        ViewGroup empty = picker.findViewById(R.id.empty_view_error);
        await("the error view", () -> empty.getVisibility() == View.VISIBLE);
        // The failure is reported both as the error view and as a toast with the network error
        // text.
        assertEquals(picker.getString(R.string.one_address_error_net), ShadowToast.getTextOfLatestToast());
        // A new server is started before the retry. Tapping the error view's first child reloads
        // the recommendations.
        server = PoiServer.start(0);
        empty.getChildAt(0).performClick();
        await("recommendations", () -> names(picker).startsWith("天安门"));
    }

    @Test
    public void homeNeedsALoginFirst() throws Exception {
        api.selectAddress(host, param(2), 7);
        AddressActivity picker = open(host, AddressActivity.class);
        await("the home row", () -> picker.findViewById(R.id.layout_common_address_header).getVisibility()
                == View.VISIBLE);
        // With no token in LoginStore, tapping home starts the card login screen instead of a
        // picker. The current latitude is passed as the string extra key_lat.
        picker.findViewById(R.id.text_home).performClick();
        Intent login = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.didi.one.login.card.view.activity.CardLoginActivity", login.getComponent().getClassName());
        assertEquals("39.9087", login.getStringExtra("key_lat"));
    }

    @Test
    public void homeIsSetShownAndDeletedForTheSignedInUser() throws Exception {
        // Storing a token makes the session signed in. param.token is read back through
        // LoginFacade, so the picker carries that same ticket.
        LoginStore.getInstance().putAndSave(host, LoginStore.CACHE_KEY_TOKEN, "ticket-of-a-login");
        AddressParam param = param(2);
        param.token = LoginFacade.getToken();
        api.selectAddress(host, param, 7);
        AddressActivity picker = open(host, AddressActivity.class);
        await("the home row", () -> picker.findViewById(R.id.layout_common_address_header).getVisibility()
                == View.VISIBLE);
        picker.findViewById(R.id.text_home).performClick();
        // Once signed in, the home row starts a second AddressActivity for a result, from the
        // picker rather than from host.
        AddressActivity homePicker = open(picker, AddressActivity.class);
        // typed once the places nearby are listed, so their answer does not replace the suggestions
        await("recommendations", () -> !names(homePicker).isEmpty());
        ((EditText) homePicker.findViewById(R.id.edit_search_address)).setText("国贸");
        await("suggestions", () -> names(homePicker).equals("国贸大厦"));
        tapPlace(homePicker, "国贸大厦");
        await("the home saved", homePicker::isFinishing);
        // Robolectric does not deliver results between activities, so the home picker's result
        // intent is handed to the first picker by hand.
        shadowOf(picker).receiveResult(homePicker.getIntent(), Activity.RESULT_OK,
                shadowOf(homePicker).getResultIntent());
        // The assertion message shows the row's actual text if the suffix check fails.
        assertTrue(text(picker, R.id.text_home), text(picker, R.id.text_home).endsWith("国贸大厦"));
        picker.findViewById(R.id.text_home).performClick();
        // Once home is set, tapping the row returns it at once as a type 2 result.
        AddressResult home = result(picker);
        assertEquals(2, home.type);
        assertEquals("国贸大厦", home.address.getDisplayName());

        // the server keeps it: a list screen of another device (no cache) shows it, and deletes it
        param.uid = "10001-other-device";
        api.setCommonAddress(host, param, 8);
        CommonAddressActivity common = open(host, CommonAddressActivity.class);
        await("the home address", () -> text(common, R.id.text_home).endsWith("国贸大厦"));
        common.findViewById(R.id.button_delete_home).performClick();
        await("the home deleted", () -> text(common, R.id.text_home).endsWith(common.getString(
                R.string.one_address_hint_home)));
        AtomicReference<ArrayList<CommonAddress>> kept = new AtomicReference<>();
        // getCommonAddress asks the server again after the delete; an empty list shows the delete
        // reached it.
        api.getCommonAddress(host, param, callback(kept));
        await("the server's common addresses", () -> kept.get() != null);
        assertTrue(kept.get().isEmpty());
    }

    @Test
    public void anotherCityListsItsPlaces() throws Exception {
        api.selectAddress(host, param(2), 7);
        AddressActivity picker = open(host, AddressActivity.class);
        await("recommendations", () -> names(picker).startsWith("天安门"));
        // Tapping the city bar adds a CityFragment, which cityList finds. The await checks for
        // null first because the fragment and its adapter appear only later.
        picker.findViewById(R.id.layout_select_city).performClick();
        await("the city list", () -> cityList(picker) != null && cityList(picker).getAdapter() != null
                && cityList(picker).getAdapter().getCount() == 8);
        ((EditText) picker.findViewById(R.id.edit_search_city)).setText("上海");
        // Typing into the city search filters the adapter at once. One row remains, and its item
        // is the plain String 上海.
        ListView cities = cityList(picker);
        assertEquals(1, cities.getAdapter().getCount());
        assertEquals("上海", cities.getAdapter().getItem(0));
        // Clicking row 0 switches the picker's city and shows it in the city bar; the place list
        // then reloads for Shanghai.
        cities.performItemClick(null, 0, 0);
        assertEquals("上海", text(picker, R.id.text_select_city));
        await("places in Shanghai", () -> names(picker).contains("上海虹桥站"));
        ((EditText) picker.findViewById(R.id.edit_search_address)).setText("人民");
        await("suggestions in Shanghai", () -> names(picker).equals("人民广场"));
    }

    @Test
    public void dataCallsAndCityScreenReachTheServer() throws Exception {
        AtomicReference<ArrayList<Address>> places = new AtomicReference<>();
        // getPoiList with type 1 at Tian'anmen returns two places with 天安门 first. The callback
        // stores the list into the reference.
        api.getPoiList(host, param(1), callback(places));
        await("nearby places", () -> places.get() != null);
        assertEquals("天安门", places.get().get(0).getDisplayName());
        assertEquals(2, places.get().size());
        // Reset so the next await waits for the new answer, not the old list.
        places.set(null);
        api.getSuggestPoiList(host, param(2), "站", callback(places));
        await("suggestions", () -> places.get() != null);
        assertEquals(2, places.get().size());

        AddressParam home = param(3);
        home.token = "ticket-of-a-login";
        AtomicReference<RpcCommonAddress> set = new AtomicReference<>();
        // places now holds the suggestions for 站, whose first entry is 北京西站. Setting it as a type
        // 3 common address also fills the local cache for uid 10001.
        api.setCommonAddress(host, home, places.get().get(0), callback(set));
        await("home set", () -> set.get() != null);
        assertEquals("北京西站", api.getCommonAddressCache(host, "10001").get(0).displayName);
        set.set(null);
        // Deleting by the home parameter string empties that cache again.
        api.deleteCommonAddress(host, home, host.getString(R.string.one_address_home_param), callback(set));
        await("home deleted", () -> set.get() != null);
        assertTrue(api.getCommonAddressCache(host, "10001").isEmpty());

        AtomicReference<ArrayList<City>> cities = new AtomicReference<>();
        api.getCityList(host, 1, true, false, callback(cities));
        await("cities", () -> cities.get() != null);
        assertEquals(8, cities.get().size());
        // Of the eight cities, index 3 is flagged hot and index 4 is not.
        assertTrue(cities.get().get(3).hot && !cities.get().get(4).hot);
        cities.set(null);
        // the second call holds the current version: the server sends no groups, the kept list answers
        api.getCityList(host, 1, false, false, callback(cities));
        await("cities again", () -> cities.get() != null);
        assertEquals("北京市", cities.get().get(0).name);

        CityParam cityParam = new CityParam();
        cityParam.productid = 1;
        api.selectCity(host, cityParam, 9);
        CityActivity cityPicker = open(host, CityActivity.class);
        await("the city list", () -> cityList(cityPicker).getAdapter() != null
                && cityList(cityPicker).getAdapter().getCount() == 8);
        // Clicking position 2 picks 广州市 and finishes the city screen, with the City under
        // ExtraCityResult.
        cityList(cityPicker).performItemClick(null, 2, 2);
        assertTrue(cityPicker.isFinishing());
        City city = (City) shadowOf(cityPicker).getResultIntent().getSerializableExtra("ExtraCityResult");
        assertEquals("广州市", city.name);
    }

    private static ListView cityList(FragmentActivity activity) {
        // The city list is the root view of the CityFragment. Null is returned until that fragment
        // is added, which the awaits above guard against.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CityFragment) {
                return (ListView) fragment.getView();
            }
        }
        return null;
    }

    /**
     * Success stores the answer for an await to poll, and AtomicReference makes a value written on
     * the callback's thread visible to the test thread. A failure becomes an AssertionError.
     */
    private static <T> ResultCallback<T> callback(AtomicReference<T> into) {
        return new ResultCallback<T>() {
            @Override
            public void success(T result) {
                into.set(result);
            }

            @Override
            public void failure(IOException e) {
                throw new AssertionError(e);
            }
        };
    }
}

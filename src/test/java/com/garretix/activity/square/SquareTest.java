/*
 * Drives the square features of the app under Robolectric against a server that AppHost starts
 * once for the class. Before each test, a second user is registered who posts the statuses, a
 * fresh user is logged in, and the chat service is started; the service is destroyed after the
 * test. Tests open screens from the main activity and wait on adapters with AppHost.idleUntil.
 * They then compare the order of their own status ids, kept by mine, with the order the server
 * should give. Helpers simulate pulls by calling the pull-to-refresh listener read by reflection,
 * simulate taps with performItemClick, and read started intents from the shadow application.
 */
package com.garretix.activity.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.adapter.EmptyAdapter;
import com.garretix.adapter.SquareAreaListViewAdapter;
import com.garretix.adapter.TagAdapter;
import com.garretix.adapter.UserListAdapter;
import com.garretix.entity.Area;
import com.garretix.entity.ExpandableGroup;
import com.garretix.entity.Status;
import com.garretix.entity.User;
import com.garretix.server.State;
import com.garretix.service.BendiMessageService;
import com.garretix.tools.CommonTool;
import com.garretix.tools.SysConfigTool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Square jobs from the main screen's square tab: hot grids, area overview, area and
 * nearby detail with their filters, favourite areas, search.
 */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {
	/** The fix the location stand-in delivers (bendi.lat / bendi.lon defaults). */
	static final double LAT = 39.9042, LON = 116.4074;
	/** about 1 km of latitude */
	static final double KM = 1 / 111.2;
	/**
	 * Suffix seeded from the clock modulo 100000 so phone numbers and names are unlikely to repeat
	 * between runs. It is static and never reset, so every phone() call in the run moves it on by
	 * one.
	 */
	static int serial = (int) (System.currentTimeMillis() % 100000);

	/**
	 * Set in login before each test.
	 */
	Application app;
	User me;
	/**
	 * Token, display name and server id of the second user, who posts the statuses the tests look
	 * for.
	 */
	String other, otherName, otherUid;
	/**
	 * Started in login and destroyed in stopChat, so each test gets its own chat service.
	 */
	ServiceController<BendiMessageService> chat;

	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	/**
	 * Order matters for names. otherName takes serial before phone() increments it. In the loginAs
	 * call, phone() is evaluated before the name, so with serial 100 the other user gets phone
	 * 16600000100 and suffix 100, and the logged-in user gets 16600000101 and suffix 102.
	 */
	@Before
	public void login() {
		app = RuntimeEnvironment.getApplication();
		otherName = "路人" + serial + "号";
		JSONObject o = AppHost.register(phone(), otherName);
		other = o.getString("access_token");
		otherUid = o.getJSONObject("userinfo").getString("_id");
		me = AppHost.loginAs(phone(), "广场" + serial);
		chat = AppHost.startChatService();
	}

	@After
	public void stopChat() {
		chat.destroy();
	}

	// ---- hot grids ----

	@Test
	public void squareGridsShowLocalAndAllHotsAndOpenAStatus() {
		// s1 and s3 sit at the fix, s2 is 1 km north and far is 50 km north. Praises below give
		// far 3, s2 2, s3 1 and s1 0.
		String s1 = post(other, "一", LAT, LON, null);
		String s2 = post(other, "二", LAT + KM, LON, null);
		String s3 = post(other, "三", LAT, LON, null);
		String far = post(other, "远", LAT + 50 * KM, LON, null);
		praise(s2, 2);
		praise(s3, 1);
		praise(far, 3);

		Activity main = openSquare();
		PullToRefreshGridView local = (PullToRefreshGridView) main.findViewById(R.id.square_local_pull_refresh_grid);
		// Statuses from other tests may also be in the grid, so the wait counts only this test's
		// ids. The local grid should hold three of them, because far is 50 km out.
		assertTrue(AppHost.idleUntil(() -> mine(local.getRefreshableView().getAdapter(), s1, s2, s3, far).size() == 3, 5000));
		// Local order is by praises: s2 (2), s3 (1), s1 (0).
		assertEquals(Arrays.asList(s2, s3, s1), mine(local.getRefreshableView().getAdapter(), s1, s2, s3, far));

		// the "nearby" title selects page 1, the all grid
		main.findViewById(R.id.square_fragment_title_nearby).performClick();
		PullToRefreshGridView all = (PullToRefreshGridView) main.findViewById(R.id.square_all_pull_refresh_grid);
		assertTrue(AppHost.idleUntil(() -> mine(all.getRefreshableView().getAdapter(), s1, s2, s3, far).size() == 4, 5000));
		// The all grid adds far, which leads with 3 praises.
		assertEquals(Arrays.asList(far, s2, s3, s1), mine(all.getRefreshableView().getAdapter(), s1, s2, s3, far));

		// The tap uses s2's position in the full adapter list, not in the filtered list, because
		// other statuses may sit before it.
		Intent open = tapCell(all, idsOf(all.getRefreshableView().getAdapter()).indexOf(s2));
		assertEquals("com.garretix.me.status_detail", open.getAction());
		assertEquals(s2, ((Status) open.getSerializableExtra("status")).getId());
	}

	@Test
	public void squareOfflineShowsTheRetryViewThatLoadsOnceOnline() {
		String s1 = post(other, "等网", LAT, LON, null);
		// This is the manager CommonTool checks, which may differ from the one the test
		// application would return.
		ConnectivityManager cm = connectivity();
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app see no connection while the square opens.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity main;
		View retry;
		try {
			main = openSquare();
			retry = main.findViewById(R.id.local_network_gone);
			assertEquals(app.getString(R.string.NETWORK_INVALID_ERROR), ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, retry.getVisibility());
			assertEquals(View.GONE, main.findViewById(R.id.square_local_pull_refresh_grid).getVisibility());
			assertEquals(app.getString(R.string.network_gone), ((TextView) retry.findViewById(R.id.network_gone_tv)).getText().toString());
		} finally {
			shadowOf(cm).setActiveNetworkInfo(online);
		}
		AppHost.idle(900);
		retry.performClick();
		PullToRefreshGridView local = (PullToRefreshGridView) main.findViewById(R.id.square_local_pull_refresh_grid);
		// After the tap on the retry view, with the network back, the local grid loads and shows
		// s1.
		assertTrue(AppHost.idleUntil(() -> mine(local.getRefreshableView().getAdapter(), s1).size() == 1, 5000));
		assertEquals(View.GONE, retry.getVisibility());
		assertEquals(View.VISIBLE, local.getVisibility());
	}

	// ---- area overview ----

	@Test
	public void areaOverviewFillsItsGroupsExpandsMoreAndOpensDetails() {
		// The five favourites are made in order 0 to 4 with the logged-in token, so areas.get(4)
		// is the newest and areas.get(0) the oldest.
		List<State.Place> areas = AppHost.server.state().areas;
		for (int i = 0; i < 5; i++) {
			AppHost.call("POST", "area/favorite", "access_token=" + SysConfigTool.getAccessToken() + "&areaid=" + areas.get(i).id);
		}
		post(other, "热点", LAT, LON, null);

		Activity main = openSquare();
		ExpandableListView list = areaList(main);
		// Four groups: hots, nearby areas, my areas and recommended.
		assertTrue(AppHost.idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 4, 5000));
		SquareAreaListViewAdapter adapter = (SquareAreaListViewAdapter) list.getExpandableListAdapter();
		// hots (nearest statuses), nearby areas, my areas, recommended
		assertTrue(adapter.getChild(0, 0) instanceof Status);
		assertEquals(5, adapter.getChildrenCount(1));
		assertEquals(app.getString(R.string.my_area), ((ExpandableGroup) adapter.getGroup(2)).getTitle());
		assertEquals(app.getString(R.string.recomm_area), ((ExpandableGroup) adapter.getGroup(3)).getTitle());
		assertEquals(3, adapter.getChildrenCount(3));
		// my areas: newest favourite first, 3 and "more"
		assertEquals(4, adapter.getChildrenCount(2));
		assertEquals(areas.get(4).id, ((Area) adapter.getChild(2, 0)).getId());
		assertNull(((Area) adapter.getChild(2, 3)).getId());
		// The local list still keeps all five favourites, even though only three are shown.
		assertEquals(5, SysConfigTool.getMyAreaList().size());

		// Tapping "more" expands the group in place to all five, with the oldest at index 4, and
		// starts no activity.
		tapChild(list, 2, 3);
		assertEquals(5, adapter.getChildrenCount(2));
		assertEquals(areas.get(0).id, ((Area) adapter.getChild(2, 4)).getId());
		assertNull(shadowOf(app).getNextStartedActivity());

		AppHost.idle(900);
		// A child of the nearby areas group opens area detail carrying that same Area.
		tapChild(list, 1, 0);
		Intent area = shadowOf(app).getNextStartedActivity();
		assertEquals("com.garretix.area.area_detail", area.getAction());
		assertEquals(((Area) adapter.getChild(1, 0)).getId(), ((Area) area.getSerializableExtra("area")).getId());

		// The first child of the hots group opens nearby detail, which resolves to
		// NearbyDetailActivity.
		tapChild(list, 0, 0);
		Intent nearby = shadowOf(app).getNextStartedActivity();
		assertEquals("com.garretix.area.nearby_detail", nearby.getAction());
		assertEquals(NearbyDetailActivity.class, AppHost.resolve(nearby));
	}

	/** The first fix shows the saved my-area and recommended lists; a pull asks the server. */
	@Test
	public void areaOverviewFirstShowsTheSavedListsThenThePulledOnes() {
		List<State.Place> areas = AppHost.server.state().areas;
		// One saved my-area (index 6) and one saved recommended area (index 7) are put in local
		// storage before the square opens, so the first fill can only come from storage.
		SysConfigTool.saveMyAreaList(new ArrayList<>(Arrays.asList(area(areas.get(6).id, areas.get(6).name))));
		SysConfigTool.saveRecommendAreaList(new ArrayList<>(Arrays.asList(area(areas.get(7).id, areas.get(7).name))));

		Activity main = openSquare();
		ExpandableListView list = areaList(main);
		assertTrue(AppHost.idleUntil(() -> list.getExpandableListAdapter() != null
				&& ((SquareAreaListViewAdapter) list.getExpandableListAdapter()).isSecondHear(), 5000));
		AppHost.idle(300);
		SquareAreaListViewAdapter adapter = (SquareAreaListViewAdapter) list.getExpandableListAdapter();
		// Groups are counted from the end because the hots group may not be there: the last group
		// is recommended and the one before it is my areas.
		int last = adapter.getGroupCount() - 1;
		assertEquals(areas.get(6).id, ((Area) adapter.getChild(last - 1, 0)).getId());
		assertEquals(1, adapter.getChildrenCount(last));
		assertEquals(areas.get(7).id, ((Area) adapter.getChild(last, 0)).getId());

		// The pull asks the server. The fresh user has no favourites there, and the server returns
		// three recommended areas.
		pull(main.findViewById(R.id.area_square_listview));
		assertTrue(AppHost.idleUntil(() -> !adapter.isThirdHear() && adapter.getChildrenCount(adapter.getGroupCount() - 1) == 3, 5000));
		// The pulled lists replace the saved ones: my areas becomes empty and recommended holds
		// three.
		assertTrue(SysConfigTool.getMyAreaList().isEmpty());
		assertEquals(3, SysConfigTool.getRecommendAreaList().size());
	}

	// ---- area detail ----

	@Test
	public void areaDetailTabsOrderTheAreasStatusesByTimeDistanceAndPraises() {
		String area = AppHost.server.state().areas.get(0).id;
		// Distances north of the fix are a1 3 km, a2 0.5 km and a3 2 km. a3 is posted last, so it
		// is the newest. elsewhere belongs to another area and must never appear.
		String a1 = post(other, "远而热", LAT + 3 * KM, LON, area);
		String a2 = post(other, "近", LAT + 0.5 * KM, LON, area);
		String a3 = post(other, "最新最热", LAT + 2 * KM, LON, area);
		String elsewhere = post(other, "别处", LAT, LON, AppHost.server.state().areas.get(1).id);
		praise(a1, 1);
		praise(a3, 2);

		AreaDetailActivity detail = openArea(area);
		assertEquals(AppHost.server.state().areas.get(0).name, text(detail, R.id.area_detail_title));
		PullToRefreshGridView time = grid(detail, R.id.area_detail_time_grid);
		assertTrue(AppHost.idleUntil(() -> mine(time.getRefreshableView().getAdapter(), a1, a2, a3).size() == 3, 5000));
		// Time tab, newest first: a3, a2, a1.
		assertEquals(Arrays.asList(a3, a2, a1), mine(time.getRefreshableView().getAdapter(), a1, a2, a3, elsewhere));

		AppHost.idle(900);
		// The second tab (rl2) is by distance: a2 (0.5 km), a3 (2 km), a1 (3 km).
		detail.findViewById(R.id.area_detail_rl2).performClick();
		PullToRefreshGridView distance = grid(detail, R.id.area_detail_distance_grid);
		assertTrue(AppHost.idleUntil(() -> mine(distance.getRefreshableView().getAdapter(), a1, a2, a3).size() == 3, 5000));
		assertEquals(Arrays.asList(a2, a3, a1), mine(distance.getRefreshableView().getAdapter(), a1, a2, a3, elsewhere));

		AppHost.idle(900);
		// The third tab (rl3) is by praises: a3 (2), a1 (1), a2 (0).
		detail.findViewById(R.id.area_detail_rl3).performClick();
		PullToRefreshGridView hots = grid(detail, R.id.area_detail_hots_grid);
		assertTrue(AppHost.idleUntil(() -> mine(hots.getRefreshableView().getAdapter(), a1, a2, a3).size() == 3, 5000));
		assertEquals(Arrays.asList(a3, a1, a2), mine(hots.getRefreshableView().getAdapter(), a1, a2, a3, elsewhere));
		// The top cell should be a3, the most praised, so its label reads 2 followed by the praise
		// word.
		View cell = hots.getRefreshableView().getAdapter().getView(0, null, hots.getRefreshableView());
		assertEquals("2" + app.getString(R.string.praise), ((TextView) cell.findViewById(R.id.area_detail_tv)).getText().toString());

		Intent open = tapCell(hots, idsOf(hots.getRefreshableView().getAdapter()).indexOf(a1));
		assertEquals("com.garretix.me.status_detail", open.getAction());
		assertEquals(a1, ((Status) open.getSerializableExtra("status")).getId());
	}

	/** A pull up asks for the 18 after the last one shown, in the tab's order. */
	@Test
	public void areaDetailPagesFromTheLastStatusShown() {
		String area = AppHost.server.state().areas.get(4).id;
		List<String> posted = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			// Status i sits (20 - i) × 0.1 km north, so i = 0 is at 2.0 km and i = 19 at 0.1 km.
			// Later posts are nearer, so nearest-first is posted in reverse.
			posted.add(post(other, "第" + i, LAT + (20 - i) * 0.1 * KM, LON, area));
		}
		String[] ids = posted.toArray(new String[0]);
		List<String> nearestFirst = new ArrayList<>(posted);
		java.util.Collections.reverse(nearestFirst);

		AreaDetailActivity detail = openArea(area);
		AppHost.idle(900);
		detail.findViewById(R.id.area_detail_rl2).performClick();
		PullToRefreshGridView distance = grid(detail, R.id.area_detail_distance_grid);
		// Only these twenty statuses are in area 4, so the first page holds exactly 18 cells.
		assertTrue(AppHost.idleUntil(() -> distance.getRefreshableView().getAdapter() != null
				&& distance.getRefreshableView().getAdapter().getCount() == 18, 5000));
		// pullUp also checks that the grid's mode shows the footer, which is what allows a pull
		// up.
		pullUp(distance);
		assertTrue(AppHost.idleUntil(() -> mine(distance.getRefreshableView().getAdapter(), ids).size() == 20, 5000));
		assertEquals(nearestFirst, mine(distance.getRefreshableView().getAdapter(), ids));
		List<String> shown = idsOf(distance.getRefreshableView().getAdapter());
		// No id appears twice, so the second page started after the last status shown instead of
		// repeating it.
		assertEquals(shown.size(), new java.util.HashSet<>(shown).size());
	}

	/** The time tab's filter is in km (area/timeline), the distance tab's in hours (area/range). */
	@Test
	public void areaDetailFiltersSendKilometresAndHours() {
		String area = AppHost.server.state().areas.get(0).id;
		// Distances north of the fix are 2, 4, 0.2 and 0.1 km. The last two are then aged 5 and 7
		// hours.
		String in2km = post(other, "两公里", LAT + 2 * KM, LON, area);
		String out4km = post(other, "四公里", LAT + 4 * KM, LON, area);
		String hours5 = post(other, "五小时前", LAT + 0.2 * KM, LON, area);
		String hours7 = post(other, "七小时前", LAT + 0.1 * KM, LON, area);
		// The shared state is locked while the created times (in seconds) are moved back, since
		// the server reads the same object.
		synchronized (AppHost.server.state()) {
			AppHost.server.state().status(hours5).created -= 5 * 3600;
			AppHost.server.state().status(hours7).created -= 7 * 3600;
		}
		String[] all = {in2km, out4km, hours5, hours7};

		AreaDetailActivity detail = openArea(area);
		PullToRefreshGridView time = grid(detail, R.id.area_detail_time_grid);
		assertTrue(AppHost.idleUntil(() -> mine(time.getRefreshableView().getAdapter(), all).size() == 4, 5000));
		// a second tap on the shown tab opens its panel; step 2 is 3 km
		AppHost.idle(900);
		detail.findViewById(R.id.area_detail_rl1).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.area_detail_screen).getVisibility());
		assertEquals("100km", text(detail, R.id.seekBar_max_tv));
		// With 3 km as the limit, out4km (4 km) drops out.
		seek(detail, 2);
		assertEquals(View.GONE, detail.findViewById(R.id.area_detail_screen).getVisibility());
		assertTrue(AppHost.idleUntil(() -> !mine(time.getRefreshableView().getAdapter(), all).contains(out4km), 5000));
		// The asserted order is nearest first: 0.1, 0.2 and 2 km.
		assertEquals(Arrays.asList(hours7, hours5, in2km), mine(time.getRefreshableView().getAdapter(), all));

		AppHost.idle(900);
		detail.findViewById(R.id.area_detail_rl2).performClick();
		PullToRefreshGridView distance = grid(detail, R.id.area_detail_distance_grid);
		assertTrue(AppHost.idleUntil(() -> mine(distance.getRefreshableView().getAdapter(), all).size() == 4, 5000));
		AppHost.idle(900);
		// A second tap on the tab already shown opens the distance tab's panel, whose lowest label
		// is in hours.
		detail.findViewById(R.id.area_detail_rl2).performClick();
		assertEquals("1h", text(detail, R.id.seekBar_min_tv));
		// step 1 is 6 hours
		seek(detail, 1);
		assertTrue(AppHost.idleUntil(() -> !mine(distance.getRefreshableView().getAdapter(), all).contains(hours7), 5000));
		// The asserted order is again nearest first: 0.2, 2 and 4 km.
		assertEquals(Arrays.asList(hours5, in2km, out4km), mine(distance.getRefreshableView().getAdapter(), all));
	}

	// ---- nearby detail ----

	@Test
	public void nearbyDetailShowsStatusesAroundTheFixWithoutCollectButton() {
		// near is 0.5 km north with one praise, inArea is 2 km north inside area 2, and far is 30
		// km north.
		String near = post(other, "身边", LAT + 0.5 * KM, LON, null);
		String inArea = post(other, "区域里", LAT + 2 * KM, LON, AppHost.server.state().areas.get(2).id);
		String far = post(other, "远方", LAT + 30 * KM, LON, null);
		praise(near, 1);

		Activity main = openSquare();
		ExpandableListView list = areaList(main);
		// The wait is for isFirstHear, meaning the hots group is there, because its first child is
		// what opens nearby detail.
		assertTrue(AppHost.idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0
				&& ((SquareAreaListViewAdapter) list.getExpandableListAdapter()).isFirstHear(), 5000));
		tapChild(list, 0, 0);
		Activity nearby = AppHost.next();
		assertTrue(nearby instanceof NearbyDetailActivity);
		// findViewById returning null means the nearby layout has no collect button at all.
		assertNull(nearby.findViewById(R.id.area_detail_collection));

		PullToRefreshGridView time = grid(nearby, R.id.area_detail_time_grid);
		assertTrue(AppHost.idleUntil(() -> mine(time.getRefreshableView().getAdapter(), near, inArea).size() == 2, 5000));
		// Nearby detail also takes statuses that belong to an area. inArea is newer than near, so
		// it leads; far is out of range.
		assertEquals(Arrays.asList(inArea, near), mine(time.getRefreshableView().getAdapter(), near, inArea, far));

		AppHost.idle(900);
		nearby.findViewById(R.id.area_detail_rl3).performClick();
		PullToRefreshGridView hots = grid(nearby, R.id.area_detail_hots_grid);
		assertTrue(AppHost.idleUntil(() -> mine(hots.getRefreshableView().getAdapter(), near, inArea).size() == 2, 5000));
		// By praises, near (1) comes before inArea (0).
		assertEquals(Arrays.asList(near, inArea), mine(hots.getRefreshableView().getAdapter(), near, inArea, far));
	}

	// ---- favourite areas ----

	@Test
	public void favoriteAndUnfavoriteAnAreaFromItsDetail() {
		State.Place place = AppHost.server.state().areas.get(0);
		Activity main = openSquare();
		AreaDetailActivity detail = openArea(main, place.id);
		assertEquals(app.getString(R.string.collection), text(detail, R.id.area_detail_collection));

		AppHost.idle(900);
		// Favouriting changes the label, puts the area first in the local list and records it as
		// the only server favourite for this user.
		detail.findViewById(R.id.area_detail_collection).performClick();
		assertTrue(AppHost.idleUntil(() -> app.getString(R.string.already_collection).equals(text(detail, R.id.area_detail_collection)), 5000));
		assertEquals(place.id, SysConfigTool.getMyAreaList().get(0).getId());
		assertEquals(Arrays.asList(place.id), AppHost.server.state().favorites.get(me.getUid()));

		// a pull on the area page shows it among my areas (user/areas)
		ExpandableListView list = areaList(main);
		pull(main.findViewById(R.id.area_square_listview));
		SquareAreaListViewAdapter adapter = (SquareAreaListViewAdapter) list.getExpandableListAdapter();
		// isThirdHear means the my-areas group is present. That group sits second from the end,
		// just before recommended.
		assertTrue(AppHost.idleUntil(() -> adapter.isThirdHear(), 5000));
		int mine = adapter.getGroupCount() - 2;
		assertEquals(app.getString(R.string.my_area), ((ExpandableGroup) adapter.getGroup(mine)).getTitle());
		assertEquals(place.id, ((Area) adapter.getChild(mine, 0)).getId());

		AppHost.idle(900);
		// A second tap unfavourites, which empties both the local list and the server entry.
		detail.findViewById(R.id.area_detail_collection).performClick();
		assertTrue(AppHost.idleUntil(() -> app.getString(R.string.collection).equals(text(detail, R.id.area_detail_collection)), 5000));
		assertTrue(SysConfigTool.getMyAreaList().isEmpty());
		assertTrue(AppHost.server.state().favorites.get(me.getUid()).isEmpty());

		// with none left the pull drops my areas and keeps the nearby areas
		pull(main.findViewById(R.id.area_square_listview));
		assertTrue(AppHost.idleUntil(() -> !adapter.isThirdHear(), 5000));
		AppHost.idle(300);
		assertTrue(adapter.isSecondHear());
		// The nearby areas group is at index 1 if the hots group is shown, otherwise at 0, and
		// place still leads it.
		assertEquals(place.id, ((Area) adapter.getChild(adapter.isFirstHear() ? 1 : 0, 0)).getId());
	}

	/** 20 saved areas stop a favourite before any request; a POST whose result is not 1 fails. */
	@Test
	public void favoriteLimitAndRefusedFavorite() {
		// Twenty made-up areas fill the local list, which is the limit under test.
		List<Area> saved = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			Area a = new Area();
			a.setId("9" + i);
			a.setName("收藏" + i);
			saved.add(a);
		}
		SysConfigTool.saveMyAreaList(saved);
		State.Place place = AppHost.server.state().areas.get(3);
		AreaDetailActivity detail = AppHost.launch(new Intent("com.garretix.area.area_detail").putExtra("area", area(place.id, place.name)));
		AppHost.idle(900);
		detail.findViewById(R.id.area_detail_collection).performClick();
		// The refusal toast is checked right after the tap, before any idling.
		assertEquals(app.getString(R.string.area_mylist_somore), ShadowToast.getTextOfLatestToast());
		AppHost.idle(1000);
		// The server has no favourites entry for this user (null, not empty), so no favourite
		// request was made.
		assertNull(AppHost.server.state().favorites.get(me.getUid()));

		// an area the server does not know: result 0
		SysConfigTool.saveMyAreaList(new ArrayList<Area>());
		// An id the server does not know gets a result of 0, so a failure toast appears, the label
		// stays unchanged and nothing is saved locally.
		AreaDetailActivity unknown = AppHost.launch(new Intent("com.garretix.area.area_detail").putExtra("area", area("404", "无")));
		AppHost.idle(900);
		unknown.findViewById(R.id.area_detail_collection).performClick();
		assertTrue(AppHost.idleUntil(() -> app.getString(R.string.collection_failure).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(app.getString(R.string.collection), text(unknown, R.id.area_detail_collection));
		assertTrue(SysConfigTool.getMyAreaList().isEmpty());
	}

	// ---- search ----

	@Test
	public void searchFindsAUserFollowsFromTheRowAndOpensTheUser() {
		SearchActivity search = openSearch();
		ListView users = (ListView) search.findViewById(R.id.search_user_listview);
		EditText box = (EditText) search.findViewById(R.id.etSerach);
		box.setText(otherName);
		AppHost.idle(500);
		// Typing alone does not search; the user list stays empty until Enter.
		assertEquals(0, users.getAdapter().getCount());

		enter(box);
		assertTrue(AppHost.idleUntil(() -> users.getAdapter().getCount() == 1 && users.getAdapter() instanceof UserListAdapter, 5000));
		User found = (User) users.getAdapter().getItem(0);
		assertEquals(otherUid, found.getUid());

		View row = users.getAdapter().getView(0, null, users);
		AppHost.idle(900);
		row.findViewById(R.id.ivState).performClick();
		// The follow tap updates the same User object the adapter holds, setting relstat to 1. The
		// server records the follow from the logged-in user to the other user.
		assertTrue(AppHost.idleUntil(() -> found.getRelstat() == 1, 5000));
		assertTrue(AppHost.server.state().has(AppHost.server.state().follows, me.getUid(), otherUid));
		// The row's icon becomes the followed selector, checked through the drawable's resource
		// id.
		assertEquals(R.drawable.selector_user_list_item__followed,
				shadowOf(((ImageView) row.findViewById(R.id.ivState)).getDrawable()).getCreatedFromResId());

		AppHost.idle(900);
		row.performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("com.garretix.local.main.user_info", open.getAction());
		assertEquals(otherUid, ((User) open.getSerializableExtra("user")).getUid());
	}

	/** Areas by a tab switch with new text, tags by Enter, and each kind's empty results. */
	@Test
	public void searchAreasAndTagsAndTheirEmptyResults() {
		// serial makes the tag unique. The post's content carries it after a #.
		String tag = "集市" + serial;
		post(other, "赶 #" + tag + " 去", LAT, LON, null);
		State.Place place = AppHost.server.state().areas.get(5);

		SearchActivity search = openSearch();
		EditText box = (EditText) search.findViewById(R.id.etSerach);
		box.setText(place.name);
		AppHost.idle(900);
		// Switching to the area tab searches with the text already in the box, without Enter.
		search.findViewById(R.id.search_area_user_rl2).performClick();
		ListView areas = (ListView) search.findViewById(R.id.search_area_listview);
		assertTrue(AppHost.idleUntil(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0, 5000));
		Area area = (Area) areas.getAdapter().getItem(0);
		assertEquals(place.id, area.getId());
		AppHost.idle(900);
		areas.getAdapter().getView(0, null, areas).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("com.garretix.area.area_detail", open.getAction());
		assertEquals(place.id, ((Area) open.getSerializableExtra("area")).getId());

		// A name no area has, followed by Enter, gives the EmptyAdapter with the empty-area text.
		box.setText("无此地" + serial);
		enter(box);
		assertTrue(AppHost.idleUntil(() -> areas.getAdapter() instanceof EmptyAdapter, 5000));
		assertEquals(app.getString(R.string.empty_search_area), emptyText(areas));

		AppHost.idle(900);
		// The tag tab searched with the same unmatched text is empty too.
		search.findViewById(R.id.search_area_user_rl3).performClick();
		ListView tags = (ListView) search.findViewById(R.id.search_tag_listview);
		assertTrue(AppHost.idleUntil(() -> tags.getAdapter() instanceof EmptyAdapter, 5000));
		assertEquals(app.getString(R.string.empty_search_tag), emptyText(tags));
		// Only the first three characters of the tag are entered, so a partial match must find it.
		box.setText(tag.substring(0, 3));
		enter(box);
		assertTrue(AppHost.idleUntil(() -> tags.getAdapter() instanceof TagAdapter, 5000));
		assertTrue(((TagAdapter) tags.getAdapter()).getCount() >= 1);
		// Other tags may share the prefix, so the loop looks for the exact tag's row.
		int at = -1;
		for (int i = 0; i < tags.getAdapter().getCount(); i++) {
			if (tag.equals(tags.getAdapter().getItem(i))) {
				at = i;
			}
		}
		tags.getAdapter().getView(at, null, tags).performClick();
		open = shadowOf(app).getNextStartedActivity();
		assertEquals("com.garretix.tag.tag_detail", open.getAction());
		assertEquals(tag, open.getStringExtra("tag"));

		AppHost.idle(900);
		// Back on the user tab, the unmatched text shows the empty-search text.
		search.findViewById(R.id.search_area_user_rl1).performClick();
		ListView users = (ListView) search.findViewById(R.id.search_user_listview);
		assertTrue(AppHost.idleUntil(() -> users.getAdapter() instanceof EmptyAdapter, 5000));
		assertEquals(app.getString(R.string.empty_search), emptyText(users));
	}

	// ---- helpers ----

	/** The search screen, from the square's search bar. */
	SearchActivity openSearch() {
		// The search bar at the top of the square opens SearchActivity, the next activity started.
		Activity main = openSquare();
		main.findViewById(R.id.square_search_top).performClick();
		Activity search = AppHost.next();
		assertTrue(search instanceof SearchActivity);
		return (SearchActivity) search;
	}

	/**
	 * A down event followed by an up event, as one press of the Enter key.
	 */
	static void enter(View box) {
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Reads the message from the single row the EmptyAdapter builds.
	 */
	static String emptyText(ListView list) {
		View v = list.getAdapter().getView(0, null, list);
		return ((TextView) v.findViewById(R.id.empty_view_content)).getText().toString();
	}

	/**
	 * 166 followed by the 8-digit zero-padded serial, then serial goes up by one. For example,
	 * serial 4217 gives 16600004217 and leaves 4218.
	 */
	static String phone() {
		return "166" + String.format("%08d", serial++);
	}

	/** A status posted by the holder of token through the stand-in; returns its id. */
	static String post(String token, String content, double lat, double lon, String areaId) {
		// content is URL-encoded and conceal is 0. areaid is sent only when areaId is not null, so
		// null posts a status that belongs to no area.
		JSONObject d = AppHost.call("POST", "status/compose", "access_token=" + token + "&content=" + AppHost.encode(content)
				+ "&latitude=" + lat + "&longitude=" + lon + "&conceal=0" + (areaId == null ? "" : "&areaid=" + areaId));
		return d.getJSONObject("status").getString("_id");
	}

	/** n new users praise the status. */
	static void praise(String statusId, int n) {
		// Each praise comes from a newly registered user, so n praises count n times. Each one
		// uses up a serial, and n = 0 does nothing.
		for (int i = 0; i < n; i++) {
			String t = AppHost.register(phone(), "赞" + serial).getString("access_token");
			AppHost.call("POST", "status/praise", "access_token=" + t + "&statusid=" + statusId);
		}
	}

	/** The main screen on its square tab. */
	Activity openSquare() {
		Activity main = AppHost.launch(new Intent("com.garretix.main.main"));
		// Tapping explore shows the square tab.
		main.findViewById(R.id.main_activity_iv_explore_ll).performClick();
		AppHost.idle(900);
		return main;
	}

	static ExpandableListView areaList(Activity main) {
		// This title switches the square to the area page, which holds the expandable list.
		main.findViewById(R.id.square_fragment_title_all).performClick();
		return ((PullToRefreshExpandableListView) main.findViewById(R.id.area_square_listview)).getRefreshableView();
	}

	/** The area's detail, opened from the nearby areas group of the square's area page. */
	AreaDetailActivity openArea(String areaId) {
		return openArea(openSquare(), areaId);
	}

	AreaDetailActivity openArea(Activity main, String areaId) {
		ExpandableListView list = areaList(main);
		// isSecondHear must be set before the nearby areas group can be looked up.
		assertTrue(AppHost.idleUntil(() -> list.getExpandableListAdapter() != null
				&& ((SquareAreaListViewAdapter) list.getExpandableListAdapter()).isSecondHear(), 5000));
		SquareAreaListViewAdapter adapter = (SquareAreaListViewAdapter) list.getExpandableListAdapter();
		// The nearby areas group sits after the hots group when that group is shown.
		int group = adapter.isFirstHear() ? 1 : 0;
		for (int i = 0; i < adapter.getChildrenCount(group); i++) {
			if (areaId.equals(((Area) adapter.getChild(group, i)).getId())) {
				tapChild(list, group, i);
				return (AreaDetailActivity) AppHost.next();
			}
		}
		// Only the nearby areas group is searched. An area absent from it fails the test here.
		throw new AssertionError("area " + areaId + " is not among the nearby areas");
	}

	static Area area(String id, String name) {
		Area a = new Area();
		a.setId(id);
		a.setName(name);
		return a;
	}

	static PullToRefreshGridView grid(Activity a, int id) {
		return (PullToRefreshGridView) a.findViewById(id);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lets go of the filter's seek bar at this step. */
	static void seek(Activity a, int step) {
		SeekBar bar = (SeekBar) a.findViewById(R.id.seekBar);
		// setProgress alone does not call onStopTrackingTouch, which is where the filter is
		// applied, so the listener kept by the shadow is called directly.
		bar.setProgress(step);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	/** A pull down on a pull-to-refresh view, as the finger would end it. */
	@SuppressWarnings("unchecked")
	static void pull(View view) {
		// Calls the refresh listener directly, as if the gesture had ended.
		listener(view).onPullDownToRefresh((PullToRefreshBase<View>) view);
	}

	@SuppressWarnings("unchecked")
	static void pullUp(View view) {
		// A grid whose mode hides the footer cannot be pulled up, so this is asserted first.
		assertTrue(((PullToRefreshBase<View>) view).getMode().showFooterLoadingLayout());
		listener(view).onPullUpToRefresh((PullToRefreshBase<View>) view);
	}

	@SuppressWarnings("unchecked")
	static PullToRefreshBase.OnRefreshListener2<View> listener(View view) {
		try {
			// The listener is only kept in this private field of the library's base class. A
			// missing field becomes a RuntimeException.
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			return (PullToRefreshBase.OnRefreshListener2<View>) f.get(view);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The connectivity service CommonTool asks (it keeps the first application's context). */
	static ConnectivityManager connectivity() {
		try {
			// context is a static field, hence get(null). Its ConnectivityManager is the one whose
			// shadow the offline test changes.
			Field f = CommonTool.class.getDeclaredField("context");
			f.setAccessible(true);
			return (ConnectivityManager) ((Context) f.get(null)).getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static List<String> idsOf(ListAdapter adapter) {
		List<String> ids = new ArrayList<>();
		// A null adapter gives an empty list, so idleUntil can poll before a grid is filled. Each
		// item must be a Status.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ids.add(((Status) adapter.getItem(i)).getId());
		}
		return ids;
	}

	/** The ids among wanted that the grid shows, in its order. */
	static List<String> mine(ListAdapter adapter, String... wanted) {
		List<String> ids = idsOf(adapter);
		// retainAll keeps the adapter's order and drops other ids. For example, adapter [x, s2,
		// s1] with wanted s1 and s2 gives [s2, s1].
		ids.retainAll(Arrays.asList(wanted));
		return ids;
	}

	Intent tapCell(PullToRefreshGridView grid, int position) {
		AdapterView<ListAdapter> view = grid.getRefreshableView();
		// The cell is built through the adapter, then the grid's item click runs at that position.
		// The next started intent is returned, or null if none was started.
		View cell = view.getAdapter().getView(position, null, view);
		view.performItemClick(cell, position, position);
		return shadowOf(app).getNextStartedActivity();
	}

	static void tapChild(ExpandableListView list, int group, int child) {
		// The group and child are packed and mapped to the position in the visible flat list, and
		// the child index is passed as the id.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, flat, child);
	}
}

package com.garretix.activity.main;

import static com.garretix.activity.main.MainSteps.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.entity.Status;
import com.garretix.entity.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A user's statuses on the served AMap map2d map, grouped by screen distance. map2d sends
 * onMapLoaded from its view's first onDraw, so the test draws the window as the screen would.
 */
@RunWith(RobolectricTestRunner.class)
public class MapSceneTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	private static Marker markerAt(List<Marker> markers, double lat) {
		for (Marker m : markers)
			if (Math.abs(m.getPosition().latitude - lat) < 0.01)
				return m;
		return null;
	}

	@Test
	public void statusesShowAsClusteredMarkersThatZoomOrOpenTheStatus() {
		User me = AppHost.loginAs("13900001150", "地图甲");
		String token = MainSteps.token();
		post(token, "天安门", 39.90, 116.40);
		post(token, "旁边", 39.9001, 116.4001);
		String far = post(token, "上海", 31.23, 121.47);
		post(token, "没有位置", 0, 0);

		Intent i = new Intent("com.garretix.main.map_scence");
		i.putExtra("user", me);
		BendiMapSceneActivity scene = AppHost.launch(i);
		AppHost.idle(300);
		MainSteps.draw(scene);
		AMap map = ((MapView) scene.findViewById(R.id.map)).getMap();
		assertTrue(AppHost.idleUntil(() -> map.getMapScreenMarkers().size() == 2, 3000));
		AppHost.idle(500); // the overlay clusters again, off the main thread, once the camera stops
		List<Marker> markers = map.getMapScreenMarkers();
		Marker group = markerAt(markers, 39.90), single = markerAt(markers, 31.23);
		assertNotNull(group); // the two statuses 14 m apart share one marker
		assertNotNull(single); // and the one at 0,0 has none
		LatLng groupAt = group.getPosition(), singleAt = single.getPosition();
		float zoom = map.getCameraPosition().zoom;
		assertTrue(zoom < 8); // the camera fits Beijing and Shanghai

		MainSteps.touch(scene.findViewById(R.id.map), map.getProjection().toScreenLocation(singleAt));
		AppHost.idle(300);
		Intent detail = MainSteps.started(); // one status opens it
		assertEquals("com.garretix.me.status_detail", detail.getAction());
		assertEquals(far, ((Status) detail.getSerializableExtra("status")).getId());

		map.moveCamera(CameraUpdateFactory.changeLatLng(groupAt)); // the user pans back
		AppHost.idle(300);
		MainSteps.touch(scene.findViewById(R.id.map), map.getProjection().toScreenLocation(groupAt));
		AppHost.idle(300);
		assertEquals(zoom + 4, map.getCameraPosition().zoom, 0.01); // a group zooms in
		assertEquals(null, MainSteps.started());
	}
}

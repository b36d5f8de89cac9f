/*
 * Feeds hand-written JSON to the app's parsers under Robolectric and checks the models they build.
 * For item detail it checks direction names from degrees and the duration text. For item lists it
 * checks that order is kept and that missing or null fields are skipped. For position history it
 * checks the default values. For geofences it checks sorting and the optional shape fields, and
 * that a geofence without a type is rejected.
 */
package app.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callara.trackview.models.GeoFenceModel;
import com.callara.trackview.models.ItemDetailModel;
import com.callara.trackview.models.ItemListModel;
import com.callara.trackview.models.PositionHistoryModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Builds an item detail with the given direction, a start of 08:00 and a last activity of
     * 09:30, so every detail has a 1 h 30 min span.
     */
    private ItemDetailModel detail(int direction) throws JSONException {
        Context context = RuntimeEnvironment.getApplication();
        return new ItemDetailParser().parseItemDetail(context, new JSONObject("{\"Direction\":" + direction
                + ",\"StartDate\":\"2024-03-11T08:00:00\",\"LastActivity\":\"2024-03-11T09:30:00\"}"));
    }

    @Test
    public void directionBandsHaveClosedCardinalAndOpenDiagonalEdges() throws JSONException {
        // One value at each edge, on alternate sides, so that each band is seen once
        Object[][] bands = {{11, "North-east"}, {90, "East"}, {111, "South-east"}, {190, "South"}, {211, "South-west"},
                {290, "West"}, {311, "North-west"}, {390, "North"}};
        for (Object[] band : bands) {
            assertEquals("direction " + band[0], band[1], detail((Integer) band[0]).getDirectionString());
        }
        // 08:00 to 09:30 gives "01 hrs 30 min", with the hours padded to two digits.
        assertEquals("01 hrs 30 min", detail(0).getDuration());
    }

    @Test
    public void itemListKeepsOrderAndSkipsAbsentOrNullFields() throws JSONException {
        List<ItemListModel> items = new ItemListParser().parseItemList(new JSONArray("[{\"ItemID\":7,\"ItemName\":\"Van\","
                + "\"PinImage\":null,\"LastValidPosition\":{\"Lat\":40.5,\"Lon\":null}},{\"ItemName\":\"Bus\"}]"));
        assertEquals("Van", items.get(0).getItemName());
        assertEquals(7, items.get(0).getItemId());
        // A JSON null becomes a null field, not the text "null".
        assertNull(items.get(0).getPinImg());
        assertEquals(40.5, items.get(0).getLastValidPos().getLatitude(), 0);
        assertNull(items.get(0).getLastValidPos().getLongitude());
        assertEquals("Bus", items.get(1).getItemName());
        // A missing ItemID becomes 0 and a missing LastValidPosition becomes null. Both items
        // still appear, in their JSON order.
        assertEquals(0, items.get(1).getItemId());
        assertNull(items.get(1).getLastValidPos());
    }

    @Test
    public void positionHistoryKeepsOrderAndDefaults() throws JSONException {
        List<PositionHistoryModel> positions = new PositionHistoryParser().parsePositionHistory(new JSONArray(
                "[{\"PositionID\":12,\"SesstionID\":5,\"Lat\":1.5,\"Lon\":2.5,\"ActualDate\":\"2024-03-12T10:00:00\"},{\"PositionID\":11,\"Lat\":null}]"));
        assertEquals(12, positions.get(0).getPositionId());
        // getSessionId takes 5 from the "SesstionID" key as written.
        assertEquals(5, positions.get(0).getSessionId());
        assertEquals(2.5, positions.get(0).getLongitude(), 0);
        assertEquals("2024-03-12T10:00:00", positions.get(0).getActualDate());
        assertEquals(11, positions.get(1).getPositionId());
        // A null Lat on the primitive latitude becomes 0, and the missing ActualDate stays null.
        assertEquals(0, positions.get(1).getLatitude(), 0);
        assertNull(positions.get(1).getActualDate());
    }

    @Test
    public void geoFencesAreSortedByNameWithOptionalShapeFields() throws JSONException {
        List<GeoFenceModel> fences = new GeoFenceParser().parseGeoFences(new JSONArray("["
                + "{\"GeoFenceID\":1,\"GeoFenceName\":\"area\",\"GeoFenceType\":\"Circle\",\"RouteBuffer\":\"0\",\"Radius\":300,\"Lat\":1,\"Lon\":2},"
                + "{\"GeoFenceID\":2,\"GeoFenceName\":\"Zone\",\"GeoFenceType\":\"Polygon\",\"RouteBuffer\":\"0\","
                + "\"Coordinates\":[{\"Lat\":3,\"Lon\":4},{\"Lat\":0,\"Lon\":9}]}]"));
        // "Zone" comes before "area", so the sort compares names case-sensitively: 'Z' (90) sorts
        // before 'a' (97).
        assertEquals("Zone", fences.get(0).getGeoFenceName());
        // A polygon without a Radius gets a NaN radius rather than null, while its missing Lon is
        // null.
        assertTrue(fences.get(0).getRadius().isNaN());
        assertNull(fences.get(0).getLon());
        assertEquals(4, fences.get(0).getCoordinates().get(0).getLongitude(), 0);
        assertNull(fences.get(0).getCoordinates().get(1).getLongitude());
        // The circle's Radius of 300 and Lon of 2 are both read.
        assertEquals(300, fences.get(1).getRadius(), 0);
        assertEquals(2, fences.get(1).getLon(), 0);
    }

    @Test(expected = JSONException.class)
    public void geoFenceWithoutRequiredTypeIsRejected() throws JSONException {
        // RouteBuffer is present but GeoFenceType is missing, so the parser throws instead of
        // returning a partial fence.
        new GeoFenceParser().parseGeoFences(new JSONArray("[{\"GeoFenceID\":1,\"GeoFenceName\":\"a\",\"RouteBuffer\":\"0\"}]"));
    }
}

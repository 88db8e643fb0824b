package kr.co.callalin.toy.api.result.model;

import java.util.List;

/**
 * A plate kept on the device, under the names of NXToyPlateInfoResult.ResultSet plus its group.
 */
public class NXToyBasePlate {
    /**
     * The group is the one field added to the server plate's title and items.
     */
    public int group;
    public String title;
    public List<NXToyPlateInfo> items;
}

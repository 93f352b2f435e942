/*
 * Serializable home style block: a free-form data map, a type, label, item list string and status.
 */
package com.drararia.sy233.home.game.model;

import java.io.Serializable;
import java.util.Map;

public class HomeStyleParser implements Serializable {

    /**
     * Fixed so serialized instances stay compatible across builds that do not change the fields.
     */
    public static final long serialVersionUID = 333334L;

    public Map<String, Object> data;
    public int type;
    public String label = "";
    public String itemList;
    public int status;
}

package app.data;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.game.model.SyGroupInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat groups the device has seen, kept in PublicCache by group id so that they can be shown
 * before the server answers; newer copies of a group replace older ones.
 */
public class GameDataHelper {
    public static final String KEY_GROUPS = "GameDataHelper.groups";

    /** Stores the groups, keeping those stored before. */
    @SuppressWarnings("unchecked")
    public void save(List<SyGroupInfo> groups) {
        Map<Long, SyGroupInfo> stored = new LinkedHashMap<>();
        for (SyGroupInfo group : getGroups()) {
            stored.put(group.groupId, group);
        }
        for (SyGroupInfo group : groups) {
            stored.put(group.groupId, group);
        }
        PublicCache.getInstance().put(KEY_GROUPS, new ArrayList<>(stored.values()));
    }

    /** The stored groups in the order they were first stored. */
    @SuppressWarnings("unchecked")
    public List<SyGroupInfo> getGroups() {
        Object stored = PublicCache.getInstance().get(KEY_GROUPS);
        return stored instanceof List ? new ArrayList<>((List<SyGroupInfo>) stored) : new ArrayList<SyGroupInfo>();
    }
}

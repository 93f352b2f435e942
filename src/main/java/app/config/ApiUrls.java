package app.config;

/**
 * Server addresses that several classes share, and the default channel kind.
 */
public class ApiUrls {

    /**
     * Channel kind used when the package names none; kind "1" shows the full set of tabs.
     */
    public static final String defaultKind = "1";

    public static final String versionCheckUrl = "http://app.gamebox.example/app/version/checkAppVersion";
    public static final String midFestivalUrl = "http://app.gamebox.example/app/home/index/appTheme";
    public static final String jumpUrl = "http://app.gamebox.example/app/game/jumpGame";

    public static final String joinGroupChatUrl = "http://app.gamebox.example/app/im/group/join";
    public static final String exitGroupChatUrl = "http://app.gamebox.example/app/im/group/exit";
    public static final String deleteGroupsUrl = "http://app.gamebox.example/app/im/group/delete";
    public static final String deleteGroupsMembersUrl = "http://app.gamebox.example/app/im/group/deleteMember";
    public static final String getAllGroupChatUrl = "http://app.gamebox.example/app/im/group/myGroups";
    public static final String PUBLISH_ANNOUNCEMENT = "http://app.gamebox.example/app/im/group/publishAnnouncement";
}

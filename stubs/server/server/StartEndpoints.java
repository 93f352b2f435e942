// Stand-in for the app's server: what the start and the home screen ask for (the splash ad, the
// festival theme, the home frame pop-up and closing it for good), and the images that replies name.
package server;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class StartEndpoints {

    private StartEndpoints() {
    }

    static void register(Map<String, Endpoints.Endpoint> t) {
        // app.account.ServerApiClient (SplashActivity, HomeActivity, popup.HomeFrameDialog)
        t.put("/app/game3rd/getAppAdvertisement", StartEndpoints::splashAd);
        t.put("/app/game/showTop", StartEndpoints::showTop);
        t.put("/app/game/closeTop", StartEndpoints::closeTop);
        // app.account.AppInfoFetcher (HomeActivity's bottom menu, HomeAdapter's top icons)
        t.put("/app/home/index/appTheme", StartEndpoints::appTheme);
        t.put("/Uploads/", StartEndpoints::image);
        // ShareToTencent's default share icon
        t.put("/static/icon/", StartEndpoints::image);
    }

    /** getAppAdvertisement: the newest splash ad (SplashADModel), or a failure when there is none. */
    static Reply splashAd(Call call, Store store) {
        List<JSONObject> ads = store.all("splashAds");
        return ads.isEmpty() ? Reply.failed("暂无广告") : Reply.ok(ads.get(ads.size() - 1));
    }

    /** appTheme: the newest festival theme (AppThemeModel), or a failure when there is none. */
    static Reply appTheme(Call call, Store store) {
        List<JSONObject> themes = store.all("appThemes");
        return themes.isEmpty() ? Reply.failed("暂无主题") : Reply.ok(themes.get(themes.size() - 1));
    }

    /**
     * showTop: the newest home frame (HomeFrameModel) that this user, or this device when nobody is
     * logged in, has not closed for good; a failure when none is left.
     */
    static Reply showTop(Call call, Store store) {
        List<JSONObject> frames = store.all("homeFrames");
        for (int i = frames.size() - 1; i >= 0; i--) {
            JSONObject frame = frames.get(i);
            if (store.where("closedFrames", closed(call, frame.getString("topId"))).isEmpty()) {
                return Reply.ok(frame);
            }
        }
        return Reply.failed("暂无置顶");
    }

    /** closeTop {topId}: that frame is not shown to this user (or device) again. */
    static Reply closeTop(Call call, Store store) {
        String topId = call.str("topId");
        if (store.byId("homeFrames", topId) == null) {
            return Reply.failed("内容不存在");
        }
        if (store.where("closedFrames", closed(call, topId)).isEmpty()) {
            store.add("closedFrames", new JSONObject(closed(call, topId)));
        }
        return Reply.ok();
    }

    private static Map<String, Object> closed(Call call, String topId) {
        return new JSONObject().fluentPut("topId", topId)
                .fluentPut("viewer", call.uid() != null ? call.uid() : String.valueOf(call.deviceId));
    }

    /** /Uploads/... and /static/icon/...: a plain image, one solid colour taken from its path, so images tell apart. */
    static Reply image(Call call, Store store) throws Exception {
        int rgb = Color.HSBtoRGB((call.path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        return Reply.file(png(120, 80, rgb), "image/png");
    }

    /** A PNG of one colour: 8-bit RGB rows, each with filter byte 0, deflated into one IDAT chunk. */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] rows = new byte[height * (1 + width * 3)];
        for (int y = 0, at = 0; y < height; y++) {
            rows[at++] = 0;
            for (int x = 0; x < width; x++) {
                rows[at++] = (byte) (rgb >> 16);
                rows[at++] = (byte) (rgb >> 8);
                rows[at++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write(rows);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

// Stand-in for the app's server: what the start and the home screen ask for (the splash ad, the
// home frame pop-up and closing it for good), and the images that replies name.
package server;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class StartEndpoints {

    private StartEndpoints() {
    }

    static void register(Map<String, Endpoints.Endpoint> t) {
        // app.account.ServerApiClient (SplashActivity, HomeActivity, popup.HomeFrameDialog)
        t.put("/app/game3rd/getAppAdvertisement", StartEndpoints::splashAd);
        t.put("/app/game/showTop", StartEndpoints::showTop);
        t.put("/app/game/closeTop", StartEndpoints::closeTop);
        t.put("/Uploads/", StartEndpoints::image);
    }

    /** getAppAdvertisement: the newest splash ad (SplashADModel), or a failure when there is none. */
    static Reply splashAd(Call call, Store store) {
        List<JSONObject> ads = store.all("splashAds");
        return ads.isEmpty() ? Reply.failed("暂无广告") : Reply.ok(ads.get(ads.size() - 1));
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

    /** /Uploads/...: a plain image, one solid colour taken from its path, so images tell apart. */
    static Reply image(Call call, Store store) throws Exception {
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((call.path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Reply.file(png.toByteArray(), "image/png");
    }
}
